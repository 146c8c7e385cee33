/*
 * Serializable set of one ID and three prefix strings for a UHF tag reader. It is built either
 * empty and filled through setters, or all at once through the four-argument constructor. Nothing
 * here applies the filter or the replacement; the strings are only stored and returned.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAUhfTagReaderConfigurationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String scanPrefixFilter;
	private String replacePrefix;
	private String replaceWith;

	public LAUhfTagReaderConfigurationDTO() {
	}

	/**
	 * Assigns the arguments in the order given, keeping any null as it is.
	 */
	public LAUhfTagReaderConfigurationDTO(long id, String scanPrefixFilter, String replacePrefix, String replaceWith) {
		this.id = id;
		this.scanPrefixFilter = scanPrefixFilter;
		this.replacePrefix = replacePrefix;
		this.replaceWith = replaceWith;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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
