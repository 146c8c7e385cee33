/*
 * Persistent record of a UHF tag filter made of three strings: a scan prefix filter, a prefix to
 * replace and its replacement. No matching or replacing happens here; the default constructor
 * leaves all three null.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

public class UHFTagFilter extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String scanPrefixFilter;
	private String replacePrefix;
	private String replaceWith;

	public UHFTagFilter() {
	}

	public UHFTagFilter(long id) {
		super(id);
	}

	public String getScanPrefixFilter() {
		return scanPrefixFilter;
	}

	public void setScanPrefixFilter(String scanPrefixFilter) {
		this.scanPrefixFilter = scanPrefixFilter;
	}

	public String getReplacePrefix() {
		return replacePrefix;
	}

	public void setReplacePrefix(String replacePrefix) {
		this.replacePrefix = replacePrefix;
	}

	public String getReplaceWith() {
		return replaceWith;
	}

	public void setReplaceWith(String replaceWith) {
		this.replaceWith = replaceWith;
	}
}
