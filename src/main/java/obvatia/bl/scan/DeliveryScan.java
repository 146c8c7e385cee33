/*
 * Persistent record of a single delivery scan. It ties the scan time and station to the wearer,
 * customer, department, distribution and delivery points, product, size, finishing method, item,
 * packing note, route data and business units involved. Most members are plain stored references
 * or values with no logic. The one behaviour is addRouteControl, which lazily creates the
 * allRouteControls list and appends to it; it is independent of the single routeControl field.
 * Planned and calculated delivery dates, the multiple-date flag and the piece counts are all set
 * by callers and never derived here.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

public class DeliveryScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int numberOfDispatchCards;
	private Timestamp scanTimeStamp;
	private WearerEmploymentLink wearerEmploymentLink;
	private DeliveryPointLink deliveryPointLink;
	/**
	 * Single route control; addRouteControl does not set it, and setting it does not add it to
	 * allRouteControls.
	 */
	private RouteControl routeControl;
	private PackingNote packingNote;
	/**
	 * Boolean flags such as fromStock and chargeWashing default to false.
	 */
	private boolean fromStock;
	/**
	 * Previous stay reference; stored as given, with no link to any current stay in this class.
	 */
	private Stay previousStay;
	private ReasonCode reasonCode;
	private PlantDepartment plantDepartment;
	private boolean chargeWashing;
	private Locker locker;
	/**
	 * Read through getBatchnumber and also through getBathcnumber, which returns this same field.
	 */
	private String batchnumber;
	/**
	 * An int rather than a boolean, so values other than 0 and 1 can be stored.
	 */
	private int outScanNoDelivery;
	/**
	 * Two separate business-unit references: internalProcessingBU and businessUnit may point to
	 * different units or be null independently.
	 */
	private BusinessUnit internalProcessingBU;
	/**
	 * Planned date set by callers; calculatedPlannedDeliveryDate is a separate field, and neither
	 * is computed from the other.
	 */
	private Date plannedDeliveryDate;
	private BusinessUnit businessUnit;
	/**
	 * Link to the scanned unique item; null until set.
	 */
	private UniqueItemLink uniqueItemLink;
	/**
	 * Scan station kept as a string rather than a workstation object.
	 */
	private String scanStation;
	private CustomerLink customerLink;
	private DistributionPointLink distributionPointLink;
	private ProductLink productLink;
	private SizeDefinitionLink sizeDefinitionLink;
	private FinishingMethod finishingMethod;
	/**
	 * Totals and adjustment are stored as given; totalNotDelivered is not derived from
	 * totalNumberOfPieces, and no range is enforced, so negatives are accepted.
	 */
	private int totalNumberOfPieces;
	private int totalNotDelivered;
	private int delNotAdjustment;
	private DepartmentLink departmentLink;
	private Date calculatedPlannedDeliveryDate;
	/**
	 * Null until addRouteControl or setAllRouteControls runs; raw ArrayList, so element types are
	 * not checked.
	 */
	private ArrayList allRouteControls;
	/**
	 * Transport article code and description are separate strings, each null until set.
	 */
	private String transportArticleCode;
	/**
	 * Flag set by callers beside calculatedPlannedDeliveryDate; nothing here sets it from the
	 * date.
	 */
	private boolean multipleCalculatedPlannedDeliveryDate;
	/**
	 * Route stop reference stored apart from routeControl and allRouteControls.
	 */
	private RouteStop routeStop;
	private String transportArticleDesc;

	public DeliveryScan() {
	}

	public DeliveryScan(long id) {
		super(id);
	}

	public int getNumberOfDispatchCards() {
		return numberOfDispatchCards;
	}

	public void setNumberOfDispatchCards(int numberOfDispatchCards) {
		this.numberOfDispatchCards = numberOfDispatchCards;
	}

	public Timestamp getScanTimeStamp() {
		return scanTimeStamp;
	}

	public void setScanTimeStamp(Timestamp scanTimeStamp) {
		this.scanTimeStamp = scanTimeStamp;
	}

	public WearerEmploymentLink getWearerEmploymentLink() {
		return wearerEmploymentLink;
	}

	public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
		this.wearerEmploymentLink = wearerEmploymentLink;
	}

	public DeliveryPointLink getDeliveryPointLink() {
		return deliveryPointLink;
	}

	public void setDeliveryPointLink(DeliveryPointLink deliveryPointLink) {
		this.deliveryPointLink = deliveryPointLink;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public boolean isFromStock() {
		return fromStock;
	}

	public void setFromStock(boolean fromStock) {
		this.fromStock = fromStock;
	}

	public Stay getPreviousStay() {
		return previousStay;
	}

	public void setPreviousStay(Stay previousStay) {
		this.previousStay = previousStay;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public boolean isChargeWashing() {
		return chargeWashing;
	}

	public void setChargeWashing(boolean chargeWashing) {
		this.chargeWashing = chargeWashing;
	}

	public Locker getLocker() {
		return locker;
	}

	public void setLocker(Locker locker) {
		this.locker = locker;
	}

	public String getBatchnumber() {
		return batchnumber;
	}

	public void setBatchnumber(String batchnumber) {
		this.batchnumber = batchnumber;
	}

	public int getOutScanNoDelivery() {
		return outScanNoDelivery;
	}

	public void setOutScanNoDelivery(int outScanNoDelivery) {
		this.outScanNoDelivery = outScanNoDelivery;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public String getScanStation() {
		return scanStation;
	}

	public void setScanStation(String scanStation) {
		this.scanStation = scanStation;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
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

	public int getTotalNumberOfPieces() {
		return totalNumberOfPieces;
	}

	public void setTotalNumberOfPieces(int totalNumberOfPieces) {
		this.totalNumberOfPieces = totalNumberOfPieces;
	}

	public int getTotalNotDelivered() {
		return totalNotDelivered;
	}

	public void setTotalNotDelivered(int totalNotDelivered) {
		this.totalNotDelivered = totalNotDelivered;
	}

	public int getDelNotAdjustment() {
		return delNotAdjustment;
	}

	public void setDelNotAdjustment(int delNotAdjustment) {
		this.delNotAdjustment = delNotAdjustment;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public Date getCalculatedPlannedDeliveryDate() {
		return calculatedPlannedDeliveryDate;
	}

	public void setCalculatedPlannedDeliveryDate(Date calculatedPlannedDeliveryDate) {
		this.calculatedPlannedDeliveryDate = calculatedPlannedDeliveryDate;
	}

	/**
	 * May return null when no route control was ever added or set; callers must check before
	 * iterating.
	 */
	public ArrayList getAllRouteControls() {
		return allRouteControls;
	}

	/**
	 * Replaces the list with the given reference, not a copy; passing null makes the next
	 * addRouteControl start a fresh list.
	 */
	public void setAllRouteControls(ArrayList allRouteControls) {
		this.allRouteControls = allRouteControls;
	}

	public String getTransportArticleCode() {
		return transportArticleCode;
	}

	public void setTransportArticleCode(String transportArticleCode) {
		this.transportArticleCode = transportArticleCode;
	}

	public boolean isMultipleCalculatedPlannedDeliveryDate() {
		return multipleCalculatedPlannedDeliveryDate;
	}

	public void setMultipleCalculatedPlannedDeliveryDate(boolean multipleCalculatedPlannedDeliveryDate) {
		this.multipleCalculatedPlannedDeliveryDate = multipleCalculatedPlannedDeliveryDate;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public String getTransportArticleDesc() {
		return transportArticleDesc;
	}

	public void setTransportArticleDesc(String transportArticleDesc) {
		this.transportArticleDesc = transportArticleDesc;
	}
	/**
	 * Returns batchnumber, the same value as getBatchnumber.
	 */
	public String getBathcnumber() {
		return batchnumber;
	}

	/**
	 * Appends to allRouteControls, creating it on first use: with a null list, two calls leave a
	 * two-element list in call order.
	 */
	public void addRouteControl(RouteControl routeControl) {
		// Lazy creation keeps the list null until needed, which is why getAllRouteControls can
		// return null.
		if (allRouteControls == null) {
			allRouteControls = new ArrayList();
		}
		// ArrayList accepts null and repeated entries, so the same route control added twice
		// appears twice.
		allRouteControls.add(routeControl);
	}

}
