/*
 * Persistent record linking an ARTransaction, an InvoiceHeader and a BusinessUnit with a creation
 * date, an int status and origin, a merchant id, a profile number and the time of its last export;
 * getters and setters pass values through unchanged.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class CreditCardTransaction extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private ARTransaction artransaction;
	private InvoiceHeader invoiceHeader;
	private BusinessUnit businessUnit;
	private Date creationDate;
	/**
	 * Plain ints with no range check; a new object reads zero for both until they are set.
	 */
	private int status;
	private int origin;
	private long merchantID;
	/**
	 * Kept as a String, so leading zeros survive; null until set.
	 */
	private String profileNumber;
	/**
	 * Null until set; nothing in this class changes it on its own.
	 */
	private Timestamp lastExportTimestamp;

	public CreditCardTransaction() {
	}

	public CreditCardTransaction(long id) {
		super(id);
	}

	public ARTransaction getArtransaction() {
		return artransaction;
	}

	public void setArtransaction(ARTransaction artransaction) {
		this.artransaction = artransaction;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public long getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(long merchantID) {
		this.merchantID = merchantID;
	}

	public String getProfileNumber() {
		return profileNumber;
	}

	public void setProfileNumber(String profileNumber) {
		this.profileNumber = profileNumber;
	}

	public Timestamp getLastExportTimestamp() {
		return lastExportTimestamp;
	}

	public void setLastExportTimestamp(Timestamp lastExportTimestamp) {
		this.lastExportTimestamp = lastExportTimestamp;
	}
}
