/*
 * Holds the purchase, issue, stock and loss-charge details of a unique item as a persistent object
 * that UniqueItem points to. Each field is stored as given through a getter and setter pair, with
 * no validation and no derived values. The dates use java.sql.Date and stay null until set, while
 * counts and amounts start at 0.
 */
package obvatia.bl.scan;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.Supplier;

public class UniqueItemFixedInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private QualityGrade qualityGrade;
	private Date purchaseDate;
	private Date lastOnStockDate;
	private Date firstIssueDate;
	private Date lastIssueDate;
	/**
	 * numberOfIssues is not kept in line with firstIssueDate and lastIssueDate here, so callers
	 * must update the count and the dates together.
	 */
	private int numberOfIssues;
	private Date endDateFullRent;
	/**
	 * Both day counts are plain ints starting at 0; nothing here computes them from the issue or
	 * stock dates.
	 */
	private int daysInCircPrevIssue;
	private int daysInStockPrevious;
	/**
	 * The purchase price is a bare double, and its currency is held separately in the currency
	 * field, so the two must be read together.
	 */
	private double purchasePrice;
	private String remark;
	private Supplier supplier;
	private Currency currency;
	/**
	 * issuedByWorkOrder, reasonCode and stockRoomLocation are plain references that stay null
	 * until set.
	 */
	private WorkOrder issuedByWorkOrder;
	private ReasonCode reasonCode;
	private StockRoomLocation stockRoomLocation;
	/**
	 * temporaryID is false for a new instance.
	 */
	private boolean temporaryID;
	/**
	 * The loss charge date and the loss charge invoice line are separate fields, and setting one
	 * neither sets nor clears the other.
	 */
	private Date lossChargeDate;
	private InvoiceLineProduct lossChargeInvoiceLine;
	/**
	 * The wearer inventory credit is kept as a numeric id rather than an object reference, so it
	 * is 0 until set and is not resolved here.
	 */
	private long wearerInventoryCreditID;
	/**
	 * The purchase order line and the supplier's delivery note number are stored apart from
	 * supplier, and no field here ties them to each other.
	 */
	private PurchaseOrderLine purchaseOrderLine;
	private String supplierDelNoteNumber;
	/**
	 * The replacement prices at first use and at last use are two independent doubles, both 0
	 * until set, and neither is derived from purchasePrice.
	 */
	private double histReplacementPriceFirstUse;
	private double histReplacementPriceLastUse;

	public UniqueItemFixedInfo() {
	}

	public UniqueItemFixedInfo(long id) {
		super(id);
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public Date getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(Date purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public Date getLastOnStockDate() {
		return lastOnStockDate;
	}

	public void setLastOnStockDate(Date lastOnStockDate) {
		this.lastOnStockDate = lastOnStockDate;
	}

	public Date getFirstIssueDate() {
		return firstIssueDate;
	}

	public void setFirstIssueDate(Date firstIssueDate) {
		this.firstIssueDate = firstIssueDate;
	}

	public Date getLastIssueDate() {
		return lastIssueDate;
	}

	public void setLastIssueDate(Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}

	public int getNumberOfIssues() {
		return numberOfIssues;
	}

	public void setNumberOfIssues(int numberOfIssues) {
		this.numberOfIssues = numberOfIssues;
	}

	public Date getEndDateFullRent() {
		return endDateFullRent;
	}

	public void setEndDateFullRent(Date endDateFullRent) {
		this.endDateFullRent = endDateFullRent;
	}

	public int getDaysInCircPrevIssue() {
		return daysInCircPrevIssue;
	}

	public void setDaysInCircPrevIssue(int daysInCircPrevIssue) {
		this.daysInCircPrevIssue = daysInCircPrevIssue;
	}

	public int getDaysInStockPrevious() {
		return daysInStockPrevious;
	}

	public void setDaysInStockPrevious(int daysInStockPrevious) {
		this.daysInStockPrevious = daysInStockPrevious;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public WorkOrder getIssuedByWorkOrder() {
		return issuedByWorkOrder;
	}

	public void setIssuedByWorkOrder(WorkOrder issuedByWorkOrder) {
		this.issuedByWorkOrder = issuedByWorkOrder;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public boolean isTemporaryID() {
		return temporaryID;
	}

	public void setTemporaryID(boolean temporaryID) {
		this.temporaryID = temporaryID;
	}

	public Date getLossChargeDate() {
		return lossChargeDate;
	}

	public void setLossChargeDate(Date lossChargeDate) {
		this.lossChargeDate = lossChargeDate;
	}

	public InvoiceLineProduct getLossChargeInvoiceLine() {
		return lossChargeInvoiceLine;
	}

	public void setLossChargeInvoiceLine(InvoiceLineProduct lossChargeInvoiceLine) {
		this.lossChargeInvoiceLine = lossChargeInvoiceLine;
	}

	public long getWearerInventoryCreditID() {
		return wearerInventoryCreditID;
	}

	public void setWearerInventoryCreditID(long wearerInventoryCreditID) {
		this.wearerInventoryCreditID = wearerInventoryCreditID;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public String getSupplierDelNoteNumber() {
		return supplierDelNoteNumber;
	}

	public void setSupplierDelNoteNumber(String supplierDelNoteNumber) {
		this.supplierDelNoteNumber = supplierDelNoteNumber;
	}

	public double getHistReplacementPriceFirstUse() {
		return histReplacementPriceFirstUse;
	}

	public void setHistReplacementPriceFirstUse(double histReplacementPriceFirstUse) {
		this.histReplacementPriceFirstUse = histReplacementPriceFirstUse;
	}

	public double getHistReplacementPriceLastUse() {
		return histReplacementPriceLastUse;
	}

	public void setHistReplacementPriceLastUse(double histReplacementPriceLastUse) {
		this.histReplacementPriceLastUse = histReplacementPriceLastUse;
	}
}
