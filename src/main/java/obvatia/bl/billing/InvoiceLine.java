/*
 * Holds one invoice line as plain state: its owning header, line number, code and text, line type,
 * tax type, billed quantity, price, discount and amount. It also holds a separate group of
 * adjustment fields and two flags. No value here is worked out from another, so amount is not
 * recalculated when billedQty, price or discountPercentage change, and the code that builds a line
 * must keep them consistent. Subclasses add product or miscellaneous detail on top of these
 * fields.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

public class InvoiceLine extends PersistentObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Only this side of the link is set here; the setter changes nothing on the header itself.
	 */
	private InvoiceHeader invoiceHeader;
	/**
	 * Stored as given; this class neither numbers lines nor checks that two lines of one header
	 * differ.
	 */
	private int lineNumber;
	private String code;
	private String description;
	private InvoiceLineType invoiceLineType;
	private int taxType;
	private long billedQty;
	/**
	 * Price, discount and amount are independent doubles: a line with billedQty 4, price 2.5 and
	 * discountPercentage 10 keeps amount at 0.0 until setAmount is called, not a figure derived
	 * from the other three.
	 */
	private double price;
	private double discountPercentage;
	private double amount;
	/**
	 * Adjustment quantity, amount and reason sit beside the billed values instead of replacing
	 * them; none of their setters changes billedQty or amount.
	 */
	private long adjustmentBilledQty;
	private double adjustmentAmount;
	private ReasonCode adjustmentReason;
	private boolean extend;
	private boolean subjectToMinimum;

	public InvoiceLine() {
	}

	public InvoiceLine(long id) {
		super(id);
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public int getTaxType() {
		return taxType;
	}

	public void setTaxType(int taxType) {
		this.taxType = taxType;
	}

	public long getBilledQty() {
		return billedQty;
	}

	public void setBilledQty(long billedQty) {
		this.billedQty = billedQty;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public long getAdjustmentBilledQty() {
		return adjustmentBilledQty;
	}

	public void setAdjustmentBilledQty(long adjustmentBilledQty) {
		this.adjustmentBilledQty = adjustmentBilledQty;
	}

	public double getAdjustmentAmount() {
		return adjustmentAmount;
	}

	public void setAdjustmentAmount(double adjustmentAmount) {
		this.adjustmentAmount = adjustmentAmount;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public boolean isExtend() {
		return extend;
	}

	public void setExtend(boolean extend) {
		this.extend = extend;
	}

	public boolean isSubjectToMinimum() {
		return subjectToMinimum;
	}

	public void setSubjectToMinimum(boolean subjectToMinimum) {
		this.subjectToMinimum = subjectToMinimum;
	}
}
