/*
 * A persistent purchase order line: its header, product, size and quality grade; quantities
 * ordered, confirmed, received and cancelled, with separate fields for stock and direct issue;
 * supplier product and size codes, purchase price, tax code, turnover group, packing, market
 * segment, an out-of-service flag, and three fin-exp fields. It only stores values. No quantity is
 * derived from or checked against another, and only the two date setters do more than assign.
 */
package obvatia.bl.garment;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class PurchaseOrderLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PurchaseOrderHeader purchaseOrderHeader;
	private Product product;
	private SizeDefinition sizeDefinition;
	private QualityGrade qualityGrade;
	private boolean uniqueitem;
	/**
	 * The quantity ints all default to 0. Nothing here checks that cancelled and received stay
	 * within ordered, or that the stock and direct-issue parts add up to the totals.
	 */
	private int quantityCancelled;
	private int quantityOrdered;
	private int quantityOrderedDirrectIssue;
	private java.sql.Date confirmedDate;
	private boolean received;
	private int quantityReceived;
	private java.sql.Date lastReceiveDate;
	private String supplierProductCode;
	private String supplierSizeCode;
	private int quantityOrderedStock;
	private int quantityReceivedDirectIssue;
	private int quantityConfirmed;
	/**
	 * Double; 0.0 until set, and the line holds no currency with it.
	 */
	private double purchasePrice;
	/**
	 * User id as a plain long, 0 when unset.
	 */
	private long confirmationUser_id;
	private String remark;
	private String taxCode;
	private TurnoverGroup turnoverGroup;
	/**
	 * int that is 0 until set; its unit is not stated here.
	 */
	private int packing;
	/**
	 * The fin-exp fields are a Timestamp and two longs, while the main quantities are ints. They
	 * are stored apart from quantityOrdered and quantityCancelled, and neither set updates the
	 * other.
	 */
	private Timestamp finExpDate;
	private long finExpQtyOrdered;
	private long finExpQtyCancelled;
	private MarketSegment marketSegment;
	/**
	 * Defaults to false.
	 */
	private boolean outOfService;

	public PurchaseOrderLine() {
	}

	public PurchaseOrderLine(long id) {
		super(id);
	}

	public PurchaseOrderHeader getPurchaseOrderHeader() {
		return purchaseOrderHeader;
	}

	public void setPurchaseOrderHeader(PurchaseOrderHeader purchaseOrderHeader) {
		this.purchaseOrderHeader = purchaseOrderHeader;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public boolean isUniqueitem() {
		return uniqueitem;
	}

	public void setUniqueitem(boolean uniqueitem) {
		this.uniqueitem = uniqueitem;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public int getQuantityOrderedDirrectIssue() {
		return quantityOrderedDirrectIssue;
	}

	public void setQuantityOrderedDirrectIssue(int quantityOrderedDirrectIssue) {
		this.quantityOrderedDirrectIssue = quantityOrderedDirrectIssue;
	}

	public java.sql.Date getConfirmedDate() {
		return confirmedDate;
	}

	/**
	 * Takes any java.util.Date, including a java.sql.Date or Timestamp, and stores a new
	 * java.sql.Date with the same getTime() value, so the field never shares the caller's object;
	 * null stays null. For example, a Timestamp whose getTime() is 1000 is stored as a
	 * java.sql.Date whose getTime() is also 1000, with its time part kept. The getter then returns
	 * the stored object itself.
	 */
	public void setConfirmedDate(Date confirmedDate) {
		this.confirmedDate = confirmedDate == null ? null : new java.sql.Date(confirmedDate.getTime());
	}

	public boolean isReceived() {
		return received;
	}

	public void setReceived(boolean received) {
		this.received = received;
	}

	public int getQuantityReceived() {
		return quantityReceived;
	}

	public void setQuantityReceived(int quantityReceived) {
		this.quantityReceived = quantityReceived;
	}

	public java.sql.Date getLastReceiveDate() {
		return lastReceiveDate;
	}

	public void setLastReceiveDate(Date lastReceiveDate) {
		// Converts in the same way as setConfirmedDate: a new java.sql.Date with the caller's
		// millisecond value, and null stays null.
		this.lastReceiveDate = lastReceiveDate == null ? null : new java.sql.Date(lastReceiveDate.getTime());
	}

	public String getSupplierProductCode() {
		return supplierProductCode;
	}

	public void setSupplierProductCode(String supplierProductCode) {
		this.supplierProductCode = supplierProductCode;
	}

	public String getSupplierSizeCode() {
		return supplierSizeCode;
	}

	public void setSupplierSizeCode(String supplierSizeCode) {
		this.supplierSizeCode = supplierSizeCode;
	}

	public int getQuantityOrderedStock() {
		return quantityOrderedStock;
	}

	public void setQuantityOrderedStock(int quantityOrderedStock) {
		this.quantityOrderedStock = quantityOrderedStock;
	}

	public int getQuantityReceivedDirectIssue() {
		return quantityReceivedDirectIssue;
	}

	public void setQuantityReceivedDirectIssue(int quantityReceivedDirectIssue) {
		this.quantityReceivedDirectIssue = quantityReceivedDirectIssue;
	}

	public int getQuantityConfirmed() {
		return quantityConfirmed;
	}

	public void setQuantityConfirmed(int quantityConfirmed) {
		this.quantityConfirmed = quantityConfirmed;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public long getConfirmationUser_id() {
		return confirmationUser_id;
	}

	public void setConfirmationUser_id(long confirmationUser_id) {
		this.confirmationUser_id = confirmationUser_id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTaxCode() {
		return taxCode;
	}

	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public int getPacking() {
		return packing;
	}

	public void setPacking(int packing) {
		this.packing = packing;
	}

	public Timestamp getFinExpDate() {
		return finExpDate;
	}

	public void setFinExpDate(Timestamp finExpDate) {
		this.finExpDate = finExpDate;
	}

	public long getFinExpQtyOrdered() {
		return finExpQtyOrdered;
	}

	public void setFinExpQtyOrdered(long finExpQtyOrdered) {
		this.finExpQtyOrdered = finExpQtyOrdered;
	}

	public long getFinExpQtyCancelled() {
		return finExpQtyCancelled;
	}

	public void setFinExpQtyCancelled(long finExpQtyCancelled) {
		this.finExpQtyCancelled = finExpQtyCancelled;
	}

	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}

	public boolean isOutOfService() {
		return outOfService;
	}

	public void setOutOfService(boolean outOfService) {
		this.outOfService = outOfService;
	}
}
