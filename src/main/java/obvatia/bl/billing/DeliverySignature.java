/*
 * Persistent record of a signature at a Stop: a barcode, the signer's identification, whether and
 * when a scan happened, the signature image and three GPS values, all passed through getters and
 * setters without conversion.
 */
package obvatia.bl.billing;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.util.InternalImage;

public class DeliverySignature extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private Stop stop;
	private String barcode;
	private String personIdentification;
	/**
	 * False and null on a new object; the class does not tie scannedYN to scanTimestamp, so either
	 * can be set without the other.
	 */
	private boolean scannedYN;
	private Timestamp scanTimestamp;
	/**
	 * An InternalImage reference, null until set.
	 */
	private InternalImage signature;
	/**
	 * The GPS values are plain strings kept as given, with no parsing, unit or format check here.
	 */
	private String gpsLength;
	private String gpsWidth;
	private String gpsTime;

	public DeliverySignature() {
	}

	public DeliverySignature(long id) {
		super(id);
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getPersonIdentification() {
		return personIdentification;
	}

	public void setPersonIdentification(String personIdentification) {
		this.personIdentification = personIdentification;
	}

	public boolean isScannedYN() {
		return scannedYN;
	}

	public void setScannedYN(boolean scannedYN) {
		this.scannedYN = scannedYN;
	}

	public Timestamp getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(Timestamp scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public InternalImage getSignature() {
		return signature;
	}

	public void setSignature(InternalImage signature) {
		this.signature = signature;
	}

	public String getGpsLength() {
		return gpsLength;
	}

	public void setGpsLength(String gpsLength) {
		this.gpsLength = gpsLength;
	}

	public String getGpsWidth() {
		return gpsWidth;
	}

	public void setGpsWidth(String gpsWidth) {
		this.gpsWidth = gpsWidth;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}
}
