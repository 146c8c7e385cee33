/*
 * Holds the state of one tracked item as a persistent object: its customers, product, size
 * definition, finishing method, status, business unit, batch number and primary id, a wash total
 * and two flags, plus a reference to a separate UniqueItemFixedInfo. Every member is a plain field
 * with a getter and setter and no checks, so any value, null included, is stored as given.
 * UniqueItemPool and UniqueItemNonPool extend it with further state.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class UniqueItem extends PersistentObject implements IUniqueItem {

	private static final long serialVersionUID = 1L;

	/**
	 * relatedCustomer and customer are two independent references; nothing here keeps them in
	 * step, so setting one leaves the other as it was.
	 */
	private Customer relatedCustomer;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * The fixed info is a separate persistent object; the getter returns the held reference
	 * itself, so edits made through it show up on this item too.
	 */
	private UniqueItemFixedInfo uniqueItemFixedInfo;
	private String batchNumber;
	private Status status;
	/**
	 * A new instance starts at 0 washes, and the count changes only through setWashesTotal, since
	 * this class has no increment of its own.
	 */
	private int washesTotal;
	private FinishingMethod finishingMethod;
	/**
	 * This flag, like customerOwned, is false until it is set.
	 */
	private boolean deliveryFromStock;
	private Stay prevStay;
	private Customer customer;
	private String primaryID;
	private WorkOrderLine replacementWorkOrderLine;
	private BusinessUnit businessUnit;
	private boolean customerOwned;

	public UniqueItem() {
	}

	public UniqueItem(long id) {
		super(id);
	}

	public Customer getRelatedCustomer() {
		return relatedCustomer;
	}

	public void setRelatedCustomer(Customer relatedCustomer) {
		this.relatedCustomer = relatedCustomer;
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

	public UniqueItemFixedInfo getUniqueItemFixedInfo() {
		return uniqueItemFixedInfo;
	}

	public void setUniqueItemFixedInfo(UniqueItemFixedInfo uniqueItemFixedInfo) {
		this.uniqueItemFixedInfo = uniqueItemFixedInfo;
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public int getWashesTotal() {
		return washesTotal;
	}

	public void setWashesTotal(int washesTotal) {
		this.washesTotal = washesTotal;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public boolean isDeliveryFromStock() {
		return deliveryFromStock;
	}

	public void setDeliveryFromStock(boolean deliveryFromStock) {
		this.deliveryFromStock = deliveryFromStock;
	}

	public Stay getPrevStay() {
		return prevStay;
	}

	public void setPrevStay(Stay prevStay) {
		this.prevStay = prevStay;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public WorkOrderLine getReplacementWorkOrderLine() {
		return replacementWorkOrderLine;
	}

	public void setReplacementWorkOrderLine(WorkOrderLine replacementWorkOrderLine) {
		this.replacementWorkOrderLine = replacementWorkOrderLine;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}
}
