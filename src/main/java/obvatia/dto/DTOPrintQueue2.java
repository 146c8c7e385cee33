/*
 * Serializable flat row for one print queue entry. It holds its own id instead of extending
 * PersistentObject, plus copied numbers, codes and descriptions of related records such as
 * customer, wearer, printer, layout, invoiced BU, cost center and reason code. Only the id is set
 * by the constructor. Every other field stays at 0, false or null until its setter runs, so a zero
 * number cannot be told from one never filled. No method computes or checks anything, and values
 * pass through unchanged.
 */
package obvatia.dto;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

public class DTOPrintQueue2 implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not used for equality: the class overrides neither equals nor hashCode, so two rows with the
	 * same id are distinct objects in collections.
	 */
	private long id;
	/**
	 * creationDate and timestamp are both full timestamps that are set independently; nothing here
	 * ties one to the other.
	 */
	private Timestamp creationDate;
	/**
	 * labelType and status are plain int codes with no range check, and 0 is also their value
	 * before any setter runs.
	 */
	private int labelType;
	private boolean processed;
	private int quantity;
	private String stationNr;
	private long systemUserID;
	private Timestamp timestamp;
	/**
	 * Uses java.sql.Date, which by convention carries only the calendar day, unlike the Timestamp
	 * fields.
	 */
	private Date issueDate;
	private long garmentSeqNr;
	private long custNr;
	private String custName;
	/**
	 * Printer, layout, invoiced BU, cost center and reason code are each kept as a code string
	 * plus a description string. These are copied values rather than references, so a later change
	 * to the source record is not reflected here.
	 */
	private String labelPrinterDesc;
	private String labelPrinterCode;
	private String labelLayoutCode;
	private String labelLayoutDesc;
	private long wearerNr;
	private String wearerFullName;
	private String uniqueItemPrimaryID;
	private int status;
	private String invoicedBUCode;
	private String invoicedBUDesc;
	/**
	 * amount and price are doubles that are set separately. Nothing in this class derives amount
	 * from price and quantity, and doubles can carry binary rounding when decimal amounts are
	 * summed.
	 */
	private double amount;
	private double price;
	private long invoiceNr;
	private String costCenterCode;
	private String costCenterDesc;
	private String reasonCodeCode;
	private String reasonCodeDesc;

	public DTOPrintQueue2(long id) {
		this.id = id;
	}

	/**
	 * Named getID and setID, so JavaBeans introspection reports the property as ID rather than id,
	 * unlike getId in DTOPrintQueueResidentialItem.
	 */
	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getStationNr() {
		return stationNr;
	}

	public void setStationNr(String stationNr) {
		this.stationNr = stationNr;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public long getGarmentSeqNr() {
		return garmentSeqNr;
	}

	public void setGarmentSeqNr(long garmentSeqNr) {
		this.garmentSeqNr = garmentSeqNr;
	}

	public long getCustNr() {
		return custNr;
	}

	public void setCustNr(long custNr) {
		this.custNr = custNr;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getLabelPrinterDesc() {
		return labelPrinterDesc;
	}

	public void setLabelPrinterDesc(String labelPrinterDesc) {
		this.labelPrinterDesc = labelPrinterDesc;
	}

	public String getLabelPrinterCode() {
		return labelPrinterCode;
	}

	public void setLabelPrinterCode(String labelPrinterCode) {
		this.labelPrinterCode = labelPrinterCode;
	}

	public String getLabelLayoutCode() {
		return labelLayoutCode;
	}

	public void setLabelLayoutCode(String labelLayoutCode) {
		this.labelLayoutCode = labelLayoutCode;
	}

	public String getLabelLayoutDesc() {
		return labelLayoutDesc;
	}

	public void setLabelLayoutDesc(String labelLayoutDesc) {
		this.labelLayoutDesc = labelLayoutDesc;
	}

	public long getWearerNr() {
		return wearerNr;
	}

	public void setWearerNr(long wearerNr) {
		this.wearerNr = wearerNr;
	}

	public String getWearerFullName() {
		return wearerFullName;
	}

	public void setWearerFullName(String wearerFullName) {
		this.wearerFullName = wearerFullName;
	}

	public String getUniqueItemPrimaryID() {
		return uniqueItemPrimaryID;
	}

	public void setUniqueItemPrimaryID(String uniqueItemPrimaryID) {
		this.uniqueItemPrimaryID = uniqueItemPrimaryID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getInvoicedBUCode() {
		return invoicedBUCode;
	}

	public void setInvoicedBUCode(String invoicedBUCode) {
		this.invoicedBUCode = invoicedBUCode;
	}

	public String getInvoicedBUDesc() {
		return invoicedBUDesc;
	}

	public void setInvoicedBUDesc(String invoicedBUDesc) {
		this.invoicedBUDesc = invoicedBUDesc;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getInvoiceNr() {
		return invoiceNr;
	}

	public void setInvoiceNr(long invoiceNr) {
		this.invoiceNr = invoiceNr;
	}

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public String getCostCenterDesc() {
		return costCenterDesc;
	}

	public void setCostCenterDesc(String costCenterDesc) {
		this.costCenterDesc = costCenterDesc;
	}

	public String getReasonCodeCode() {
		return reasonCodeCode;
	}

	public void setReasonCodeCode(String reasonCodeCode) {
		this.reasonCodeCode = reasonCodeCode;
	}

	public String getReasonCodeDesc() {
		return reasonCodeDesc;
	}

	public void setReasonCodeDesc(String reasonCodeDesc) {
		this.reasonCodeDesc = reasonCodeDesc;
	}
}
