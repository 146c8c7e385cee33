/*
 * Delivery note for a client's batch. It records the processing, internal processing and invoice
 * business units, the client and customer, an address block, the delivery and original delivery
 * dates, route and stop data, scan, creation and closing times, weighing data and a packing note.
 * A note can point to another note that it is additional to. Apart from plain accessors, the only
 * behaviour is makeCopy, which returns the result of clone() cast to this class.
 */
package obvatia.bl.pwb;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;

public class ClientDeliveryNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * processBU, internalProcessingBU and invoiceBU are three separate references that are set
	 * independently; they may point to the same unit or to different ones.
	 */
	private BusinessUnit processBU;
	private int noteNumber;
	private Batch batch;
	private Client client;
	private String name;
	/**
	 * The address is kept as plain strings on the note itself, apart from the deliveryPoint
	 * reference, and nothing in this class updates them from that reference.
	 */
	private String street;
	private String zipCode;
	private String city;
	private String remark;
	private String roomNumber;
	private BusinessUnit internalProcessingBU;
	private java.sql.Date deliveryDate;
	private Route route;
	/**
	 * An int stop number is kept beside the Stop reference, and the two are set independently.
	 */
	private int stopNumber;
	private RouteControl routeControl;
	private Stop stop;
	private int origin;
	private Timestamp startInscan;
	private Timestamp startOutscan;
	/**
	 * Timestamps, so unlike the java.sql.Date fields they carry a time of day.
	 */
	private Timestamp creationDate;
	private Timestamp closingDate;
	/**
	 * A boxed Long, so it can be null, whereas creationUserID is a primitive that is 0 by default.
	 * Unboxing a null value into a long throws NullPointerException.
	 */
	private Long closingUserID;
	private int boxNumber;
	private WeighingCategory weighingCategory;
	/**
	 * Gross and tare weights are separate doubles; this class stores no net weight and does not
	 * derive one from them.
	 */
	private double grossWeight;
	private double tareWeight;
	/**
	 * Stored apart from the weights and not applied to them here, so the doubles keep their full
	 * value.
	 */
	private int weightDecimals;
	private String weightSequenceNumber;
	private Timestamp weighingTimestamp;
	private BusinessUnit invoiceBU;
	/**
	 * Boxed, so it can be null, unlike Client's int presortNumber, which defaults to 0.
	 */
	private Integer presortNumber;
	private PackingNote packingNote;
	private Customer customer;
	/**
	 * Points to another note of the same class; nothing here prevents a note from pointing to
	 * itself or forming a cycle.
	 */
	private ClientDeliveryNote additionalToNote;
	private boolean emptied;
	private DeliveryPoint deliveryPoint;
	/**
	 * Kept next to deliveryDate so that the two can differ; this class never sets either one from
	 * the other.
	 */
	private java.sql.Date originalDeliveryDate;
	private long creationUserID;
	private int sequenceNumber;

	public ClientDeliveryNote() {
	}

	public ClientDeliveryNote(long id) {
		super(id);
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

	public int getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(int noteNumber) {
		this.noteNumber = noteNumber;
	}

	public Batch getBatch() {
		return batch;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.sql.Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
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

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public Timestamp getStartInscan() {
		return startInscan;
	}

	public void setStartInscan(Timestamp startInscan) {
		this.startInscan = startInscan;
	}

	public Timestamp getStartOutscan() {
		return startOutscan;
	}

	public void setStartOutscan(Timestamp startOutscan) {
		this.startOutscan = startOutscan;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public Timestamp getClosingDate() {
		return closingDate;
	}

	public void setClosingDate(Timestamp closingDate) {
		this.closingDate = closingDate;
	}

	public Long getClosingUserID() {
		return closingUserID;
	}

	public void setClosingUserID(Long closingUserID) {
		this.closingUserID = closingUserID;
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public int getWeightDecimals() {
		return weightDecimals;
	}

	public void setWeightDecimals(int weightDecimals) {
		this.weightDecimals = weightDecimals;
	}

	public String getWeightSequenceNumber() {
		return weightSequenceNumber;
	}

	public void setWeightSequenceNumber(String weightSequenceNumber) {
		this.weightSequenceNumber = weightSequenceNumber;
	}

	public Timestamp getWeighingTimestamp() {
		return weighingTimestamp;
	}

	public void setWeighingTimestamp(Timestamp weighingTimestamp) {
		this.weighingTimestamp = weighingTimestamp;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public Integer getPresortNumber() {
		return presortNumber;
	}

	public void setPresortNumber(Integer presortNumber) {
		this.presortNumber = presortNumber;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ClientDeliveryNote getAdditionalToNote() {
		return additionalToNote;
	}

	public void setAdditionalToNote(ClientDeliveryNote additionalToNote) {
		this.additionalToNote = additionalToNote;
	}

	public boolean getEmptied() {
		return emptied;
	}

	public void setEmptied(boolean emptied) {
		this.emptied = emptied;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public java.sql.Date getOriginalDeliveryDate() {
		return originalDeliveryDate;
	}

	public void setOriginalDeliveryDate(java.sql.Date originalDeliveryDate) {
		this.originalDeliveryDate = originalDeliveryDate;
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * Wraps clone() so that callers need not handle CloneNotSupportedException. If the clone is
	 * refused, for example because nothing in the hierarchy implements Cloneable, the checked
	 * exception is rethrown as an unchecked IllegalStateException with the original as its cause.
	 * Whether references such as batch, client or route are shared with the copy depends on the
	 * clone() implementation, not on this method.
	 */
	public ClientDeliveryNote makeCopy() {
		try {
			return (ClientDeliveryNote) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
