/*
 * Holds the header of one work order: who it is for, where and when it is delivered, its status,
 * pricing figures, print and export flags, and the list of its lines. Every accessor reads or
 * writes a single field, so the class stores values but neither checks nor derives any, and dates,
 * flags and links can be set in any order. Fields that look related, such as status and dtoStatus,
 * or businessUnit, invoiceBusinessUnit and internalProcessingBU, are all separate and must each be
 * set on their own.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dto.DTOCodeDesc;

public class WorkOrder extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * False until set, like every boolean field here, so a new order counts as not a replacement,
	 * not printed and not exported.
	 */
	private boolean replacement;
	/**
	 * Null until set, so callers that read the wearer employment of an order must check for that.
	 */
	private WearerEmployment wearerEmployment;
	/**
	 * The order keeps its own reasonCode and each WorkOrderLine keeps another; they are not kept
	 * in step.
	 */
	private ReasonCode reasonCode;
	/**
	 * Starts null and is a raw list, so callers must check for null and cast elements. The getter
	 * returns the stored list itself, so adding to it changes this order's lines.
	 */
	private ArrayList allWorkOrderLines;
	/**
	 * A long number held apart from the id passed to the constructor; the two are not linked here.
	 */
	private long workOrderNumber;
	/**
	 * An int here, while WearerBudgetTransaction keeps its origin as a byte; copying this value
	 * into that field needs a cast that wraps values outside -128 to 127.
	 */
	private int origin;
	/**
	 * A bare long with no object type, so what it refers to is not checked here.
	 */
	private long deliverFrom;
	private String referenceNumber;
	private boolean recalculateReservations;
	private boolean pickListPrinted;
	/**
	 * Customer, distribution point and department are stored separately; nothing here checks that
	 * the department or distribution point belongs to this customer.
	 */
	private Customer customer;
	private Date expectedCompleteDate;
	/**
	 * Status and dtoStatus are independent. Setting one does not update the other, so code that
	 * reads only one may see an old value if only the other was changed.
	 */
	private Status status;
	private DTOCodeDesc dtoStatus;
	/**
	 * Separate from each WorkOrderLine completionDate and not derived from the latest line.
	 */
	private Date completionDate;
	/**
	 * An int beside startRentDate below; the two are set on their own, so one may be filled while
	 * the other stays 0 or null.
	 */
	private int startRentFrom;
	private Date startRentDate;
	private boolean salesPriceDefined;
	/**
	 * Set separately from approvalUser, so either may be present without the other.
	 */
	private Timestamp approvalTimestamp;
	private Date neededDate;
	private Date confirmedDeliveryDateDummy;
	private DistributionPoint distributionPoint;
	private Department department;
	/**
	 * Route, routeControl and stop are three independent references, so a stop from another route
	 * can be set without error.
	 */
	private Route route;
	private RouteControl routeControl;
	private Stop stop;
	private boolean customerOwned;
	/**
	 * Points at another WorkOrder of this same class, so orders can form a chain; code that walks
	 * from one order to its mounting order must handle a null at the end.
	 */
	private WorkOrder mountingOrder;
	/**
	 * This link, invoiceBusinessUnit and internalProcessingBU are stored separately and may name
	 * different units or stay null.
	 */
	private BusinessUnit businessUnit;
	/**
	 * directInvoice and billToCustomerRelated are separate booleans with no rule tying them.
	 */
	private boolean directInvoice;
	/**
	 * The request, entry, confirmation, expected mounting and mounting dates are not checked
	 * against each other, so any order among them is accepted.
	 */
	private Date requestDate;
	private Date entryDate;
	private Date expectedMountingDate;
	private Date confirmationDate;
	private Date mountingDate;
	/**
	 * fixedStockRoom below is a separate boolean; setting it does not require or change this
	 * reference.
	 */
	private StockRoom processingStockRoom;
	private OrderPriority orderPriority;
	private boolean driverSales;
	private boolean mountingOrderSales;
	private boolean exported;
	private SysUserProfile approvalUser;
	/**
	 * A plain int with no range check; its values are decided by the code that sets it.
	 */
	private int executedBy;
	/**
	 * Only a flag; the class does not split lines or deliveries itself.
	 */
	private boolean allowPhasedDelivery;
	private BusinessUnit invoiceBusinessUnit;
	private String remark;
	/**
	 * workOrderPicked, pickListPrinted and workOrderPrinted are three separate flags; setting one
	 * never sets the others.
	 */
	private boolean workOrderPicked;
	/**
	 * Stored as given with no range check, so a value over 100 or below 0 is kept, and the class
	 * does not apply it to any amount.
	 */
	private double discountPercentage;
	private DeliveryTerm deliveryTerms;
	/**
	 * Weight and transport costs are plain doubles; nothing here sums them from the lines.
	 */
	private double theoreticalWeight;
	private double transportCosts;
	private boolean createForReplacementNow;
	private boolean workOrderPrinted;
	private BusinessUnit internalProcessingBU;
	private boolean billToCustomerRelated;
	/**
	 * A numeric id, separate from webUserName and approvalUser, so the creating and the approving
	 * user are held by different types.
	 */
	private long creationUserID;
	private String webUserName;
	/**
	 * Another place link, separate from businessUnit and processingStockRoom.
	 */
	private PlantDepartment plantDepartment;
	/**
	 * An int rather than a boolean, so values other than 0 and 1 fit.
	 */
	private int activateReplacementFlag;
	/**
	 * An object kept apart from the referenceNumber string above; changing one leaves the other as
	 * it was.
	 */
	private WorkOrderReferenceNumber workOrderReferenceNumber;
	private long dialogID;
	/**
	 * expressOrder and fixedStockRoom are plain booleans read through is-prefixed getters and
	 * false until set.
	 */
	private boolean expressOrder;
	private boolean fixedStockRoom;

	public WorkOrder() {
	}

	public WorkOrder(long id) {
		super(id);
	}

	public boolean isReplacement() {
		return replacement;
	}

	public void setReplacement(boolean replacement) {
		this.replacement = replacement;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public ArrayList getAllWorkOrderLines() {
		return allWorkOrderLines;
	}

	public void setAllWorkOrderLines(ArrayList allWorkOrderLines) {
		this.allWorkOrderLines = allWorkOrderLines;
	}

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public long getDeliverFrom() {
		return deliverFrom;
	}

	public void setDeliverFrom(long deliverFrom) {
		this.deliverFrom = deliverFrom;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public boolean isRecalculateReservations() {
		return recalculateReservations;
	}

	public void setRecalculateReservations(boolean recalculateReservations) {
		this.recalculateReservations = recalculateReservations;
	}

	public boolean isPickListPrinted() {
		return pickListPrinted;
	}

	public void setPickListPrinted(boolean pickListPrinted) {
		this.pickListPrinted = pickListPrinted;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getExpectedCompleteDate() {
		return expectedCompleteDate;
	}

	public void setExpectedCompleteDate(Date expectedCompleteDate) {
		this.expectedCompleteDate = expectedCompleteDate;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public DTOCodeDesc getDTOStatus() {
		return dtoStatus;
	}

	public void setDTOStatus(DTOCodeDesc dtoStatus) {
		this.dtoStatus = dtoStatus;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public int getStartRentFrom() {
		return startRentFrom;
	}

	public void setStartRentFrom(int startRentFrom) {
		this.startRentFrom = startRentFrom;
	}

	public Date getStartRentDate() {
		return startRentDate;
	}

	public void setStartRentDate(Date startRentDate) {
		this.startRentDate = startRentDate;
	}

	public boolean isSalesPriceDefined() {
		return salesPriceDefined;
	}

	public void setSalesPriceDefined(boolean salesPriceDefined) {
		this.salesPriceDefined = salesPriceDefined;
	}

	public Timestamp getApprovalTimestamp() {
		return approvalTimestamp;
	}

	public void setApprovalTimestamp(Timestamp approvalTimestamp) {
		this.approvalTimestamp = approvalTimestamp;
	}

	public Date getNeededDate() {
		return neededDate;
	}

	public void setNeededDate(Date neededDate) {
		this.neededDate = neededDate;
	}

	public Date getConfirmedDeliveryDateDummy() {
		return confirmedDeliveryDateDummy;
	}

	public void setConfirmedDeliveryDateDummy(Date confirmedDeliveryDateDummy) {
		this.confirmedDeliveryDateDummy = confirmedDeliveryDateDummy;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public WorkOrder getMountingOrder() {
		return mountingOrder;
	}

	public void setMountingOrder(WorkOrder mountingOrder) {
		this.mountingOrder = mountingOrder;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public boolean isDirectInvoice() {
		return directInvoice;
	}

	public void setDirectInvoice(boolean directInvoice) {
		this.directInvoice = directInvoice;
	}

	public Date getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(Date requestDate) {
		this.requestDate = requestDate;
	}

	public Date getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}

	public Date getExpectedMountingDate() {
		return expectedMountingDate;
	}

	public void setExpectedMountingDate(Date expectedMountingDate) {
		this.expectedMountingDate = expectedMountingDate;
	}

	public Date getConfirmationDate() {
		return confirmationDate;
	}

	public void setConfirmationDate(Date confirmationDate) {
		this.confirmationDate = confirmationDate;
	}

	public Date getMountingDate() {
		return mountingDate;
	}

	public void setMountingDate(Date mountingDate) {
		this.mountingDate = mountingDate;
	}

	public StockRoom getProcessingStockRoom() {
		return processingStockRoom;
	}

	public void setProcessingStockRoom(StockRoom processingStockRoom) {
		this.processingStockRoom = processingStockRoom;
	}

	public OrderPriority getOrderPriority() {
		return orderPriority;
	}

	public void setOrderPriority(OrderPriority orderPriority) {
		this.orderPriority = orderPriority;
	}

	public boolean isDriverSales() {
		return driverSales;
	}

	public void setDriverSales(boolean driverSales) {
		this.driverSales = driverSales;
	}

	public boolean isMountingOrderSales() {
		return mountingOrderSales;
	}

	public void setMountingOrderSales(boolean mountingOrderSales) {
		this.mountingOrderSales = mountingOrderSales;
	}

	public boolean isExported() {
		return exported;
	}

	public void setExported(boolean exported) {
		this.exported = exported;
	}

	public SysUserProfile getApprovalUser() {
		return approvalUser;
	}

	public void setApprovalUser(SysUserProfile approvalUser) {
		this.approvalUser = approvalUser;
	}

	public int getExecutedBy() {
		return executedBy;
	}

	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	public boolean isAllowPhasedDelivery() {
		return allowPhasedDelivery;
	}

	public void setAllowPhasedDelivery(boolean allowPhasedDelivery) {
		this.allowPhasedDelivery = allowPhasedDelivery;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isWorkOrderPicked() {
		return workOrderPicked;
	}

	public void setWorkOrderPicked(boolean workOrderPicked) {
		this.workOrderPicked = workOrderPicked;
	}

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public DeliveryTerm getDeliveryTerms() {
		return deliveryTerms;
	}

	public void setDeliveryTerms(DeliveryTerm deliveryTerms) {
		this.deliveryTerms = deliveryTerms;
	}

	public double getTheoreticalWeight() {
		return theoreticalWeight;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	public double getTransportCosts() {
		return transportCosts;
	}

	public void setTransportCosts(double transportCosts) {
		this.transportCosts = transportCosts;
	}

	public boolean isCreateForReplacementNow() {
		return createForReplacementNow;
	}

	public void setCreateForReplacementNow(boolean createForReplacementNow) {
		this.createForReplacementNow = createForReplacementNow;
	}

	public boolean isWorkOrderPrinted() {
		return workOrderPrinted;
	}

	public void setWorkOrderPrinted(boolean workOrderPrinted) {
		this.workOrderPrinted = workOrderPrinted;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public boolean isBillToCustomerRelated() {
		return billToCustomerRelated;
	}

	public void setBillToCustomerRelated(boolean billToCustomerRelated) {
		this.billToCustomerRelated = billToCustomerRelated;
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public String getWebUserName() {
		return webUserName;
	}

	public void setWebUserName(String webUserName) {
		this.webUserName = webUserName;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public int getActivateReplacementFlag() {
		return activateReplacementFlag;
	}

	public void setActivateReplacementFlag(int activateReplacementFlag) {
		this.activateReplacementFlag = activateReplacementFlag;
	}

	public WorkOrderReferenceNumber getWorkOrderReferenceNumber() {
		return workOrderReferenceNumber;
	}

	public void setWorkOrderReferenceNumber(WorkOrderReferenceNumber workOrderReferenceNumber) {
		this.workOrderReferenceNumber = workOrderReferenceNumber;
	}

	public long getDialogID() {
		return dialogID;
	}

	public void setDialogID(long dialogID) {
		this.dialogID = dialogID;
	}

	public boolean isExpressOrder() {
		return expressOrder;
	}

	public void setExpressOrder(boolean expressOrder) {
		this.expressOrder = expressOrder;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}
}
