/*
 * Describes one delivery point as a mutable PersistentObject bean. Its getters and setters store
 * and return values unchanged, with no validation or derived state. It links to its Customer, may
 * point to another DeliveryPoint as its main one, and keeps two Address references. It also holds
 * a raw list of route stops, the only field given an initial value.
 */
package obvatia.bl.customer;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class DeliveryPoint extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;
	private String signatureBarcode;
	/**
	 * Break start and end are independent Time values. Nothing checks that both are set or that
	 * start comes before end.
	 */
	private Time breakStartTime;
	private Time breakEndTime;
	/**
	 * Null until setOpeningHours is called, so callers must check before iterating.
	 */
	private ArrayList<DeliveryPointOpeningHour> openingHours;
	private Customer customer;
	private String code;
	private Address deliveryAddress;
	/**
	 * Kept apart from deliveryAddress. No method derives one from the other.
	 */
	private String sortAddress;
	private boolean active;
	private ContactPerson contactPerson;
	private boolean consignmentnoteToEmail;
	/**
	 * Null until set. Nothing here checks which DeliveryPoint it refers to.
	 */
	private DeliveryPoint mainCustomerDeliveryPoint;
	/**
	 * Coordinates are kept as text, so parsing and format are up to the reader. gpsTimestamp is
	 * set separately and does not change when they do.
	 */
	private String gpsLatitude;
	private String gpsLongitude;
	private Timestamp gpsTimestamp;
	/**
	 * The accessors for this field are named iscNTUsageReportToEmail and setcNTUsageReportToEmail,
	 * following the field's lowercase first letter.
	 */
	private boolean cNTUsageReportToEmail;
	/**
	 * Because of this initializer, a new instance returns an empty list rather than null. It is a
	 * raw ArrayList, so element types are not checked.
	 */
	private ArrayList allRouteStops = new ArrayList();
	private boolean ownAddress;
	/**
	 * A second Address reference beside deliveryAddress. No method copies one into the other.
	 */
	private Address prevAddress;

	public DeliveryPoint() {
	}

	public DeliveryPoint(long id) {
		super(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSignatureBarcode() {
		return signatureBarcode;
	}

	public void setSignatureBarcode(String signatureBarcode) {
		this.signatureBarcode = signatureBarcode;
	}

	public Time getBreakStartTime() {
		return breakStartTime;
	}

	public void setBreakStartTime(Time breakStartTime) {
		this.breakStartTime = breakStartTime;
	}

	public Time getBreakEndTime() {
		return breakEndTime;
	}

	public void setBreakEndTime(Time breakEndTime) {
		this.breakEndTime = breakEndTime;
	}

	/**
	 * Returns the stored list itself, so changes made through the result show up in this object.
	 */
	public ArrayList<DeliveryPointOpeningHour> getOpeningHours() {
		return openingHours;
	}

	public void setOpeningHours(ArrayList<DeliveryPointOpeningHour> openingHours) {
		this.openingHours = openingHours;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Address getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public boolean isConsignmentnoteToEmail() {
		return consignmentnoteToEmail;
	}

	public void setConsignmentnoteToEmail(boolean consignmentnoteToEmail) {
		this.consignmentnoteToEmail = consignmentnoteToEmail;
	}

	public DeliveryPoint getMainCustomerDeliveryPoint() {
		return mainCustomerDeliveryPoint;
	}

	public void setMainCustomerDeliveryPoint(DeliveryPoint mainCustomerDeliveryPoint) {
		this.mainCustomerDeliveryPoint = mainCustomerDeliveryPoint;
	}

	public String getGpsLatitude() {
		return gpsLatitude;
	}

	public void setGpsLatitude(String gpsLatitude) {
		this.gpsLatitude = gpsLatitude;
	}

	public String getGpsLongitude() {
		return gpsLongitude;
	}

	public void setGpsLongitude(String gpsLongitude) {
		this.gpsLongitude = gpsLongitude;
	}

	public Timestamp getGpsTimestamp() {
		return gpsTimestamp;
	}

	public void setGpsTimestamp(Timestamp gpsTimestamp) {
		this.gpsTimestamp = gpsTimestamp;
	}

	public boolean iscNTUsageReportToEmail() {
		return cNTUsageReportToEmail;
	}

	public void setcNTUsageReportToEmail(boolean cNTUsageReportToEmail) {
		this.cNTUsageReportToEmail = cNTUsageReportToEmail;
	}

	/**
	 * Returns the live list, so adding to the result changes this delivery point's route stops.
	 */
	public ArrayList getAllRouteStops() {
		return allRouteStops;
	}

	/**
	 * Replaces the list reference. Passing null makes getAllRouteStops return null afterwards.
	 */
	public void setAllRouteStops(ArrayList allRouteStops) {
		this.allRouteStops = allRouteStops;
	}

	public boolean isOwnAddress() {
		return ownAddress;
	}

	public void setOwnAddress(boolean ownAddress) {
		this.ownAddress = ownAddress;
	}

	public Address getPrevAddress() {
		return prevAddress;
	}

	public void setPrevAddress(Address prevAddress) {
		this.prevAddress = prevAddress;
	}
}
