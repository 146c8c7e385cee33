/*
 * Holds invoice header values for a customer's financial details on top of PersistentObject's id:
 * a parent header id, a split-up code and description, a city address, a frequency, a due date and
 * a document type. The no-argument constructor leaves the id to PersistentObject's default
 * constructor, while the other passes the id up. All other fields start at 0 or null.
 */
package obvatia.dto.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class DTOInvoiceHeaderForCustomerFinancialDetails extends PersistentObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Refers to another header only by id, so no object is loaded, and 0 is also the value when
	 * the field is unset.
	 */
	private long parentInvoiceHeaderID;
	private String splitUpCode;
	private String splitUpDesc;
	private String cityAddress;
	/**
	 * invoiceFrequency and documentType are plain int codes with no range check here.
	 */
	private int invoiceFrequency;
	private Date paymentTermsDueDate;
	private int documentType;

	public DTOInvoiceHeaderForCustomerFinancialDetails() {
	}

	public DTOInvoiceHeaderForCustomerFinancialDetails(long id) {
		super(id);
	}

	public long getParentInvoiceHeaderID() {
		return parentInvoiceHeaderID;
	}

	public void setParentInvoiceHeaderID(long parentInvoiceHeaderID) {
		this.parentInvoiceHeaderID = parentInvoiceHeaderID;
	}

	public String getSplitUpCode() {
		return splitUpCode;
	}

	public void setSplitUpCode(String splitUpCode) {
		this.splitUpCode = splitUpCode;
	}

	public String getSplitUpDesc() {
		return splitUpDesc;
	}

	public void setSplitUpDesc(String splitUpDesc) {
		this.splitUpDesc = splitUpDesc;
	}

	public String getCityAddress() {
		return cityAddress;
	}

	public void setCityAddress(String cityAddress) {
		this.cityAddress = cityAddress;
	}

	public int getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(int invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public Date getPaymentTermsDueDate() {
		return paymentTermsDueDate;
	}

	public void setPaymentTermsDueDate(Date paymentTermsDueDate) {
		this.paymentTermsDueDate = paymentTermsDueDate;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}
}
