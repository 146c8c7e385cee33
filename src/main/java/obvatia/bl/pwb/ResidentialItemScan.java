/*
 * Snapshot of one scan of a unique residential item: who it belongs to, what product, size and
 * finishing it had, its status and stay, and when, at which route and with which transaction type
 * it was scanned. The convenience constructor copies these from the item and the session at scan
 * time. Scan station, department room, batch, batch and note numbers, note line and flags are left
 * null for callers to fill through setters. Because the constructor copies references, an existing
 * scan does not see a later change of the item's product or client.
 */
package obvatia.bl.pwb;

import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.UserSession;
import obvatia.util.ABSUtil;

public class ResidentialItemScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the scanned item; the convenience constructor stores a UniqueResidentialItemProduct
	 * here.
	 */
	private UniqueResidentialItem uniqueResidentialItem;
	private String primaryID;
	private Client client;
	private Customer customer;
	private BusinessUnit businessUnit;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private Status status;
	private Stay stay;
	private Route route;
	private TransactionType transactionType;
	private Timestamp scanTimestamp;
	private String scanStation;
	/**
	 * Calendar parts of scanTimestamp, computed once in the constructor; setScanTimestamp does not
	 * recompute them.
	 */
	private int year;
	private int week;
	private int dayNo;
	private String departmentRoom;
	private Batch batch;
	/**
	 * A boxed Long, so a missing number stays null rather than 0.
	 */
	private Long batchNumber;
	private Long clientDeliveryNoteNumber;
	private ClientDeliveryNoteLine clientDeliveryNoteLine;
	/**
	 * A raw list, null until set. The getter hands back this same list, so changes made through it
	 * show here.
	 */
	private ArrayList allFlags;

	public ResidentialItemScan() {
	}

	public ResidentialItemScan(long id) {
		super(id);
	}

	/**
	 * urip and session must be non-null. A null client on the item leaves both client and customer
	 * null.
	 */
	public ResidentialItemScan(UserSession session, UniqueResidentialItemProduct urip, Route route, TransactionType transactionType) {
		// One timestamp feeds scanTimestamp and all three calendar fields, so they agree even if
		// the call runs across midnight or a week boundary.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		this.uniqueResidentialItem = urip;
		this.primaryID = urip.getPrimaryid();
		this.client = urip.getClient();
		this.customer = urip.getClient() != null ? urip.getClient().getCustomer() : null;
		// The business unit comes from the scanning session, not from the item or its client.
		this.businessUnit = session.getCurrentBusinessUnit();
		this.product = urip.getProduct();
		this.sizeDefinition = urip.getSizeDefinition();
		this.finishingMethod = urip.getFinishingMethod();
		this.status = urip.getStatus();
		this.stay = urip.getStay();
		this.route = route;
		this.transactionType = transactionType;
		this.scanTimestamp = now;
		// Year, week and day use ABSUtil's numbering, so compare them only with values from the
		// same helpers.
		this.year = ABSUtil.getYearNumber(now);
		this.week = ABSUtil.getWeekNumber(now);
		this.dayNo = ABSUtil.getABSDayOfWeek(now);
	}

	public UniqueResidentialItem getUniqueResidentialItem() {
		return uniqueResidentialItem;
	}

	public void setUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) {
		this.uniqueResidentialItem = uniqueResidentialItem;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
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

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public Timestamp getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(Timestamp scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public String getScanStation() {
		return scanStation;
	}

	public void setScanStation(String scanStation) {
		this.scanStation = scanStation;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getDayNo() {
		return dayNo;
	}

	public void setDayNo(int dayNo) {
		this.dayNo = dayNo;
	}

	public String getDepartmentRoom() {
		return departmentRoom;
	}

	public void setDepartmentRoom(String departmentRoom) {
		this.departmentRoom = departmentRoom;
	}

	public Batch getBatch() {
		return batch;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public Long getBatchNumber() {
		return batchNumber;
	}

	/**
	 * Accepts any Number, such as an Integer or BigDecimal from a result set, and stores its
	 * longValue. Integer 42 gives 42L; BigDecimal 12.7 gives 12, since longValue drops the
	 * fraction. Null stays null.
	 */
	public void setBatchNumber(Number batchNumber) {
		this.batchNumber = batchNumber == null ? null : Long.valueOf(batchNumber.longValue());
	}

	public Long getClientDeliveryNoteNumber() {
		return clientDeliveryNoteNumber;
	}

	/**
	 * Same conversion as setBatchNumber.
	 */
	public void setClientDeliveryNoteNumber(Number clientDeliveryNoteNumber) {
		this.clientDeliveryNoteNumber = clientDeliveryNoteNumber == null ? null : Long.valueOf(clientDeliveryNoteNumber.longValue());
	}

	public ClientDeliveryNoteLine getClientDeliveryNoteLine() {
		return clientDeliveryNoteLine;
	}

	public void setClientDeliveryNoteLine(ClientDeliveryNoteLine clientDeliveryNoteLine) {
		this.clientDeliveryNoteLine = clientDeliveryNoteLine;
	}

	public ArrayList getAllFlags() {
		return allFlags;
	}

	public void setAllFlags(ArrayList allFlags) {
		this.allFlags = allFlags;
	}
}
