/*
 * Extends an invoice line with the data a product line needs: the product, its size definition and
 * finishing method, the wearer employment, customer product list references, a delivery scheme
 * code and a billing method. It also holds inventory, delivered and adjusted delivered quantities
 * and two minimum values. It inherits billedQty, price, amount and the adjustment fields unchanged
 * from InvoiceLine. The class only stores these values and derives none of them.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class InvoiceLineProduct extends InvoiceLine {
	private static final long serialVersionUID = 1L;

	/**
	 * The sub type, and the billing method below, are plain int codes whose meanings this class
	 * does not define; an unset one reads as 0, the same as an explicit 0.
	 */
	private int invoiceLineSubType;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private WearerEmployment wearerEmployment;
	/**
	 * Two separate ProductListPerCustomer references with their own accessors,
	 * getProductListPerCustomer and getPLPC; setting one leaves the other unchanged, so callers
	 * must use the accessor for the field they mean.
	 */
	private ProductListPerCustomer productListPerCustomer;
	private ProductListPerCustomer plpc;
	private String deliverySchemeCode;
	private int billingMethod;
	/**
	 * Inventory, delivered and adjusted delivered counts are stored beside the inherited billedQty
	 * and adjustmentBilledQty, and no method here compares or reconciles them.
	 */
	private long inventoryQty;
	private long deliveredQty;
	private long adjustmentDeliveredQty;
	/**
	 * The minimums are doubles, unlike the long quantities, so a value such as 12.5 can be held;
	 * they sit next to the inherited subjectToMinimum flag, which nothing here reads.
	 */
	private double minQuantity;
	private double minPercentage;

	public InvoiceLineProduct() {
	}

	public InvoiceLineProduct(long id) {
		super(id);
	}

	public int getInvoiceLineSubType() {
		return invoiceLineSubType;
	}

	public void setInvoiceLineSubType(int invoiceLineSubType) {
		this.invoiceLineSubType = invoiceLineSubType;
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

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public ProductListPerCustomer getPLPC() {
		return plpc;
	}

	public void setPLPC(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public String getDeliverySchemeCode() {
		return deliverySchemeCode;
	}

	public void setDeliverySchemeCode(String deliverySchemeCode) {
		this.deliverySchemeCode = deliverySchemeCode;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public long getInventoryQty() {
		return inventoryQty;
	}

	public void setInventoryQty(long inventoryQty) {
		this.inventoryQty = inventoryQty;
	}

	public long getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(long deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public long getAdjustmentDeliveredQty() {
		return adjustmentDeliveredQty;
	}

	public void setAdjustmentDeliveredQty(long adjustmentDeliveredQty) {
		this.adjustmentDeliveredQty = adjustmentDeliveredQty;
	}

	public double getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(double minQuantity) {
		this.minQuantity = minQuantity;
	}

	public double getMinPercentage() {
		return minPercentage;
	}

	public void setMinPercentage(double minPercentage) {
		this.minPercentage = minPercentage;
	}
}
