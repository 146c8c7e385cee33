/*
 * Mutable persistent record of one allocation movement of a product, size and finishing method at
 * a distribution point on a date, under a stock count schedule. Besides distributionPointLink it
 * carries a second, independent distribution point link and an int transaction type. It keeps
 * separate int counters for par level, on hand, stocked, emergency and returned quantities.
 * Nothing here computes or checks one counter against another or against the type, so any relation
 * between them is left to the code that fills the record.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import java.sql.Date;

/**
 * An allocation transaction of a consumption point: replenishment (type 1), emergency (2) or return (3).
 */
public class AllocationTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date allocationDate;
	private StockCountScheduleLink stockCountScheduleLink;
	private DistributionPointLink distributionPointLink;
	/**
	 * A second DistributionPointLink next to distributionPointLink; the two are set independently,
	 * and either may be null.
	 */
	private DistributionPointLink fromDistributionPointLink;
	private ProductLink product;
	private SizeDefinitionLink sizeDefinitionLink;
	private FinishingMethod finishingMethod;
	/**
	 * Any int is accepted, and the type is never checked against the quantity fields, so for
	 * example a row of type 3 may still carry a nonzero stocked value.
	 */
	private int transactionType;
	/**
	 * These quantities are plain ints with no sign or range check, and a new instance starts with
	 * every one of them at 0.
	 */
	private int parLevel;
	private int onHand;
	private int stocked;
	private int emergency;
	private int returned;
	private int origin;
	private WEBUser webUser;
	private Date uploadedTimestamp;

	public AllocationTransaction() {
	}

	/**
	 * Hands the id to PersistentObject; every other field starts null or 0.
	 */
	public AllocationTransaction(long id) {
		super(id);
	}

	public Date getAllocationDate() {
		return allocationDate;
	}

	public void setAllocationDate(Date allocationDate) {
		this.allocationDate = allocationDate;
	}

	public StockCountScheduleLink getStockCountScheduleLink() {
		return stockCountScheduleLink;
	}

	public void setStockCountScheduleLink(StockCountScheduleLink stockCountScheduleLink) {
		this.stockCountScheduleLink = stockCountScheduleLink;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public DistributionPointLink getFromDistributionPointLink() {
		return fromDistributionPointLink;
	}

	public void setFromDistributionPointLink(DistributionPointLink fromDistributionPointLink) {
		this.fromDistributionPointLink = fromDistributionPointLink;
	}

	public ProductLink getProduct() {
		return product;
	}

	public void setProduct(ProductLink product) {
		this.product = product;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public int getParLevel() {
		return parLevel;
	}

	public void setParLevel(int parLevel) {
		this.parLevel = parLevel;
	}

	public int getOnHand() {
		return onHand;
	}

	public void setOnHand(int onHand) {
		this.onHand = onHand;
	}

	public int getStocked() {
		return stocked;
	}

	public void setStocked(int stocked) {
		this.stocked = stocked;
	}

	public int getEmergency() {
		return emergency;
	}

	public void setEmergency(int emergency) {
		this.emergency = emergency;
	}

	public int getReturned() {
		return returned;
	}

	public void setReturned(int returned) {
		this.returned = returned;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public Date getUploadedTimestamp() {
		return uploadedTimestamp;
	}

	public void setUploadedTimestamp(Date uploadedTimestamp) {
		this.uploadedTimestamp = uploadedTimestamp;
	}
}
