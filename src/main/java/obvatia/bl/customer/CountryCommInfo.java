/*
 * Holds the phone-number settings attached to a Country: a national prefix, its mask and a
 * national phone length.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CountryCommInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String nationalPrefix;
	private String nationalPrefixMask;
	/**
	 * A byte, so only values from -128 to 127 fit. Callers passing an int must cast, and nothing
	 * here rejects negative lengths.
	 */
	private byte nationalPhoneLength;

	public CountryCommInfo() {
	}

	public CountryCommInfo(long id) {
		super(id);
	}

	public String getNationalPrefix() {
		return nationalPrefix;
	}

	public void setNationalPrefix(String nationalPrefix) {
		this.nationalPrefix = nationalPrefix;
	}

	public String getNationalPrefixMask() {
		return nationalPrefixMask;
	}

	public void setNationalPrefixMask(String nationalPrefixMask) {
		this.nationalPrefixMask = nationalPrefixMask;
	}

	public byte getNationalPhoneLength() {
		return nationalPhoneLength;
	}

	public void setNationalPhoneLength(byte nationalPhoneLength) {
		this.nationalPhoneLength = nationalPhoneLength;
	}
}
