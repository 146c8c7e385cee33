/*
 * Flag extended with the response text given to it during a scan.
 */
package obvatia.bl.scan;

import obvatia.bl.garment.Flag;

public class ScanFlag extends Flag {

	private static final long serialVersionUID = 1L;

	private String flagResponse;

	public ScanFlag() {
	}

	/**
	 * Needs a non-null flag and copies only its ID and code.
	 */
	public ScanFlag(Flag flag, String flagResponse) {
		super(flag.getID(), flag.getCode());
		this.flagResponse = flagResponse;
	}

	public String getFlagResponse() {
		return flagResponse;
	}

	public void setFlagResponse(String flagResponse) {
		this.flagResponse = flagResponse;
	}
}
