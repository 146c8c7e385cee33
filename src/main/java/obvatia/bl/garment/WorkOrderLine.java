/*
 * Holds one line of a work order: the product, size and finishing asked for, a set of quantity
 * counters, pricing, dates, links to purchase, wearer inventory and sales staff records, and lists
 * of modifications, emblems and stock rooms. It is a field-only bean except for getAllEmblems,
 * which creates its list the first time it is read so that callers always get a list. The line
 * points back to its WorkOrder through workOrder. Setting that does not add the line to the
 * order's list of lines, so the caller must set both sides.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

public class WorkOrderLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds a PurchaseRequest object rather than a number, and is null until set.
	 */
	private PurchaseRequest purchaseRequestID;
	/**
	 * The back reference to the owning order; WorkOrder's setAllWorkOrderLines does not set it, so
	 * lines built separately must be given their order here.
	 */
	private WorkOrder workOrder;
	private Product product;
	private SizeDefinition sizeDefinition;
	private ReasonCode reasonCode;
	/**
	 * The ordered, filled, cancelled, picked, substitute, credited, returned, pending and phase-in
	 * counts are all separate ints. Nothing here checks, for example, that filled plus cancelled
	 * stays at or below ordered, so 5 ordered with 4 filled and 3 cancelled is stored as given.
	 */
	private int quantityOrdered;
	private int quantityFilled;
	private int quantityCancelled;
	/**
	 * An int budget value; the int budget fields of WearerBudgetTransaction are not updated from
	 * it here.
	 */
	private int wearerGarmentBudgetValue;
	private PurchaseOrderLine purchaseOrderLine;
	/**
	 * A double stored as given, next to salesPrice and totalNetAmount; the net amount is not
	 * recomputed when the price or discount changes.
	 */
	private double discount;
	private FinishingMethod finishingMethod;
	/**
	 * salesItem, startService, toBeMounted, codeUniquely, directEmbroidery and fromPLPC are plain
	 * booleans, false until set.
	 */
	private boolean salesItem;
	private int qtyFirstDelivery;
	private int qtyMounted;
	/**
	 * A char that defaults to the zero character until set; its values are assigned by code
	 * outside this class.
	 */
	private char dbFlag;
	/**
	 * Same QualityGrade type as WearerInventory specialGrade, but the two are not linked.
	 */
	private QualityGrade requestedGrade;
	private double salesPrice;
	private boolean startService;
	private boolean toBeMounted;
	/**
	 * Null until set; the line holds the adjustment reference but does not change it.
	 */
	private RentalQuantityAdjustment rentalQuantityAdjustment;
	/**
	 * Two sales employee slots with no rule between them, so the same Employee may be stored in
	 * both.
	 */
	private Employee salesEmployee1;
	private Employee salesEmployee2;
	private boolean codeUniquely;
	/**
	 * Starts null and is raw, unlike allEmblems, so callers must check for null before use.
	 */
	private ArrayList allWorkOrderLineModification;
	private ArrayList allEmblems;
	private Date completionDate;
	/**
	 * Free text, null until set, with no length check here.
	 */
	private String instructions;
	/**
	 * Another independent counter; see quantityOrdered for how the counters relate.
	 */
	private int quantityPendingOrder;
	private EmblemTemplate emblemTemplate;
	private int quantityPicked;
	private int quantitySubstitute;
	private int quantityToBeCredited;
	private int quantityReturned;
	/**
	 * sLADeliveryDate, expectedDate, completionDate and internalShippingDate are not compared with
	 * one another or with the order's dates.
	 */
	private Date sLADeliveryDate;
	private Date expectedDate;
	/**
	 * Null until set and raw, so elements need a cast.
	 */
	private ArrayList allStockRooms;
	private int availability;
	/**
	 * salesPriceOrigin and manualPriceChange are ints, so codes beyond 0 and 1 fit; neither is
	 * checked or tied to salesPrice.
	 */
	private int salesPriceOrigin;
	private int manualPriceChange;
	private int quantityPhaseIn;
	/**
	 * phaseInWearerInventory and oldWearerInventory are separate WearerInventory links; either,
	 * both or neither may be set.
	 */
	private WearerInventory phaseInWearerInventory;
	/**
	 * Same int type as WorkOrder executedBy but stored separately, so the line's value does not
	 * follow the order's.
	 */
	private int executedBy;
	/**
	 * Supplier reference held apart from purchaseOrderLine; setting one does not fill the other.
	 */
	private Supplier defaultSupplier;
	private int initialIssued;
	private int prewash;
	private Date internalShippingDate;
	private double totalNetAmount;
	/**
	 * An Integer, not an int, so it starts null and can tell no group apart from group 0; unboxing
	 * it while it is null throws NullPointerException.
	 */
	private Integer fulfillmentGroup;
	private boolean directEmbroidery;
	private boolean fromPLPC;
	/**
	 * A plain int option with no range check, like prewash above and auxiliaryStatus below.
	 */
	private int replaceOption;
	private WearerInventory oldWearerInventory;
	private int auxiliaryStatus;
	/**
	 * Starts as an empty list so it can be added to at once, but the setter can replace it with
	 * null.
	 */
	private ArrayList garmentSalesHistoryIDs = new ArrayList();
	/**
	 * A long, while the other quantities are ints; assigning it into one of them needs a cast that
	 * can lose high bits.
	 */
	private long qtyReserved;

	public WorkOrderLine() {
	}

	public WorkOrderLine(long id) {
		super(id);
	}

	public PurchaseRequest getPurchaseRequestID() {
		return purchaseRequestID;
	}

	public void setPurchaseRequestID(PurchaseRequest purchaseRequestID) {
		this.purchaseRequestID = purchaseRequestID;
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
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

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public int getQuantityFilled() {
		return quantityFilled;
	}

	public void setQuantityFilled(int quantityFilled) {
		this.quantityFilled = quantityFilled;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public int getWearerGarmentBudgetValue() {
		return wearerGarmentBudgetValue;
	}

	public void setWearerGarmentBudgetValue(int wearerGarmentBudgetValue) {
		this.wearerGarmentBudgetValue = wearerGarmentBudgetValue;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public boolean isSalesItem() {
		return salesItem;
	}

	public void setSalesItem(boolean salesItem) {
		this.salesItem = salesItem;
	}

	public int getQtyFirstDelivery() {
		return qtyFirstDelivery;
	}

	public void setQtyFirstDelivery(int qtyFirstDelivery) {
		this.qtyFirstDelivery = qtyFirstDelivery;
	}

	public int getQtyMounted() {
		return qtyMounted;
	}

	public void setQtyMounted(int qtyMounted) {
		this.qtyMounted = qtyMounted;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public QualityGrade getRequestedGrade() {
		return requestedGrade;
	}

	public void setRequestedGrade(QualityGrade requestedGrade) {
		this.requestedGrade = requestedGrade;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public boolean isStartService() {
		return startService;
	}

	public void setStartService(boolean startService) {
		this.startService = startService;
	}

	public boolean isToBeMounted() {
		return toBeMounted;
	}

	public void setToBeMounted(boolean toBeMounted) {
		this.toBeMounted = toBeMounted;
	}

	public RentalQuantityAdjustment getRentalQuantityAdjustment() {
		return rentalQuantityAdjustment;
	}

	public void setRentalQuantityAdjustment(RentalQuantityAdjustment rentalQuantityAdjustment) {
		this.rentalQuantityAdjustment = rentalQuantityAdjustment;
	}

	public Employee getSalesEmployee1() {
		return salesEmployee1;
	}

	public void setSalesEmployee1(Employee salesEmployee1) {
		this.salesEmployee1 = salesEmployee1;
	}

	public Employee getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public ArrayList getAllWorkOrderLineModification() {
		return allWorkOrderLineModification;
	}

	public void setAllWorkOrderLineModification(ArrayList allWorkOrderLineModification) {
		this.allWorkOrderLineModification = allWorkOrderLineModification;
	}

	public ArrayList getAllEmblems() {
		// Creates the list on first read so callers never get null from here, even after
		// setAllEmblems(null). The new list is stored, so items added to the returned list stay on
		// this line.
		if (allEmblems == null) {
			allEmblems = new ArrayList();
		}
		return allEmblems;
	}

	public void setAllEmblems(ArrayList allEmblems) {
		this.allEmblems = allEmblems;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public int getQuantityPendingOrder() {
		return quantityPendingOrder;
	}

	public void setQuantityPendingOrder(int quantityPendingOrder) {
		this.quantityPendingOrder = quantityPendingOrder;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public int getQuantityPicked() {
		return quantityPicked;
	}

	public void setQuantityPicked(int quantityPicked) {
		this.quantityPicked = quantityPicked;
	}

	public int getQuantitySubstitute() {
		return quantitySubstitute;
	}

	public void setQuantitySubstitute(int quantitySubstitute) {
		this.quantitySubstitute = quantitySubstitute;
	}

	public int getQuantityToBeCredited() {
		return quantityToBeCredited;
	}

	public void setQuantityToBeCredited(int quantityToBeCredited) {
		this.quantityToBeCredited = quantityToBeCredited;
	}

	public int getQuantityReturned() {
		return quantityReturned;
	}

	public void setQuantityReturned(int quantityReturned) {
		this.quantityReturned = quantityReturned;
	}

	public Date getSLADeliveryDate() {
		return sLADeliveryDate;
	}

	public void setSLADeliveryDate(Date sLADeliveryDate) {
		this.sLADeliveryDate = sLADeliveryDate;
	}

	public Date getExpectedDate() {
		return expectedDate;
	}

	public void setExpectedDate(Date expectedDate) {
		this.expectedDate = expectedDate;
	}

	public ArrayList getAllStockRooms() {
		return allStockRooms;
	}

	public void setAllStockRooms(ArrayList allStockRooms) {
		this.allStockRooms = allStockRooms;
	}

	public int getAvailability() {
		return availability;
	}

	public void setAvailability(int availability) {
		this.availability = availability;
	}

	public int getSalesPriceOrigin() {
		return salesPriceOrigin;
	}

	public void setSalesPriceOrigin(int salesPriceOrigin) {
		this.salesPriceOrigin = salesPriceOrigin;
	}

	public int getManualPriceChange() {
		return manualPriceChange;
	}

	public void setManualPriceChange(int manualPriceChange) {
		this.manualPriceChange = manualPriceChange;
	}

	public int getQuantityPhaseIn() {
		return quantityPhaseIn;
	}

	public void setQuantityPhaseIn(int quantityPhaseIn) {
		this.quantityPhaseIn = quantityPhaseIn;
	}

	public WearerInventory getPhaseInWearerInventory() {
		return phaseInWearerInventory;
	}

	public void setPhaseInWearerInventory(WearerInventory phaseInWearerInventory) {
		this.phaseInWearerInventory = phaseInWearerInventory;
	}

	public int getExecutedBy() {
		return executedBy;
	}

	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	public Supplier getDefaultSupplier() {
		return defaultSupplier;
	}

	public void setDefaultSupplier(Supplier defaultSupplier) {
		this.defaultSupplier = defaultSupplier;
	}

	public int getInitialIssued() {
		return initialIssued;
	}

	public void setInitialIssued(int initialIssued) {
		this.initialIssued = initialIssued;
	}

	public int getPrewash() {
		return prewash;
	}

	public void setPrewash(int prewash) {
		this.prewash = prewash;
	}

	public Date getInternalShippingDate() {
		return internalShippingDate;
	}

	public void setInternalShippingDate(Date internalShippingDate) {
		this.internalShippingDate = internalShippingDate;
	}

	public double getTotalNetAmount() {
		return totalNetAmount;
	}

	public void setTotalNetAmount(double totalNetAmount) {
		this.totalNetAmount = totalNetAmount;
	}

	public Integer getFulfillmentGroup() {
		return fulfillmentGroup;
	}

	public void setFulfillmentGroup(Integer fulfillmentGroup) {
		this.fulfillmentGroup = fulfillmentGroup;
	}

	public boolean isDirectEmbroidery() {
		return directEmbroidery;
	}

	public void setDirectEmbroidery(boolean directEmbroidery) {
		this.directEmbroidery = directEmbroidery;
	}

	public boolean isFromPLPC() {
		return fromPLPC;
	}

	public void setFromPLPC(boolean fromPLPC) {
		this.fromPLPC = fromPLPC;
	}

	public int getReplaceOption() {
		return replaceOption;
	}

	public void setReplaceOption(int replaceOption) {
		this.replaceOption = replaceOption;
	}

	public WearerInventory getOldWearerInventory() {
		return oldWearerInventory;
	}

	public void setOldWearerInventory(WearerInventory oldWearerInventory) {
		this.oldWearerInventory = oldWearerInventory;
	}

	public int getAuxiliaryStatus() {
		return auxiliaryStatus;
	}

	public void setAuxiliaryStatus(int auxiliaryStatus) {
		this.auxiliaryStatus = auxiliaryStatus;
	}

	public ArrayList getGarmentSalesHistoryIDs() {
		return garmentSalesHistoryIDs;
	}

	public void setGarmentSalesHistoryIDs(ArrayList garmentSalesHistoryIDs) {
		this.garmentSalesHistoryIDs = garmentSalesHistoryIDs;
	}

	public long getQtyReserved() {
		return qtyReserved;
	}

	public void setQtyReserved(long qtyReserved) {
		this.qtyReserved = qtyReserved;
	}
}
