/*
 * Checked scanning error that can carry the URIScanInfo of the failed scan and whether the item
 * was already scanned out; these stay null and false unless set after construction.
 */
package obvatia.bl.pwb;

import obvatia.exceptions.ServerArchipelException;

public class PWBException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private URIScanInfo uriScanInfo;
	private boolean itemAlreadyScannedOut;

	public PWBException(String message) {
		super(message);
	}

	public URIScanInfo getURIScanInfo() {
		return uriScanInfo;
	}

	public void setURIScanInfo(URIScanInfo uriScanInfo) {
		this.uriScanInfo = uriScanInfo;
	}

	public boolean isItemAlreadyScannedOut() {
		return itemAlreadyScannedOut;
	}

	public void setItemAlreadyScannedOut(boolean itemAlreadyScannedOut) {
		this.itemAlreadyScannedOut = itemAlreadyScannedOut;
	}
}
