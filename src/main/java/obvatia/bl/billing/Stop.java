/*
 * One stop of a route control: its stop number and the customer, delivery point and contact person
 * visited. It also holds the route stop it refers to, arrival and departure times, travel and
 * visit minutes, a reason code, bags to sort and navigation and instruction texts. getSoilCounts
 * in SettlementAndSoilCountProcessing filters a route control's soil count work by a stop ID.
 */
package obvatia.bl.billing;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.ReasonCode;

public class Stop extends PersistentObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Back reference to the owning route control; this class keeps no list of the other stops.
	 */
	private RouteControl routeControl;
	private int stopNumber;
	private Customer customer;
	private DeliveryPoint deliveryPoint;
	private ContactPerson contactPerson;
	private RouteStop routeStop;
	/**
	 * Full timestamps, unlike the java.sql.Date fields of the other billing classes, so a stop
	 * keeps the time of day as well.
	 */
	private Timestamp arrivalTime;
	private Timestamp departureTime;
	/**
	 * Held apart from the timestamps above. This class does not compute the minutes from arrival
	 * and departure, so the two can disagree.
	 */
	private int travelMinutes;
	private int visitMinutes;
	/**
	 * Null unless a reason code was set.
	 */
	private ReasonCode reasonCode;
	private int noOfBagsToSort;
	/**
	 * A plain int status; this class gives its values no meaning and does not check them.
	 */
	private int emailStatusCNTUsageRpt;
	/**
	 * Street and house for navigation are plain Strings held apart from the delivery point, and
	 * routeListInstructions is free text; none of them is checked here.
	 */
	private String streetNav;
	private String houseNav;
	private String routeListInstructions;

	public Stop() {
	}

	public Stop(long id) {
		super(id);
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public Timestamp getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(Timestamp arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public Timestamp getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(Timestamp departureTime) {
		this.departureTime = departureTime;
	}

	public int getTravelMinutes() {
		return travelMinutes;
	}

	public void setTravelMinutes(int travelMinutes) {
		this.travelMinutes = travelMinutes;
	}

	public int getVisitMinutes() {
		return visitMinutes;
	}

	public void setVisitMinutes(int visitMinutes) {
		this.visitMinutes = visitMinutes;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public int getNoOfBagsToSort() {
		return noOfBagsToSort;
	}

	public void setNoOfBagsToSort(int noOfBagsToSort) {
		this.noOfBagsToSort = noOfBagsToSort;
	}

	public int getEmailStatusCNTUsageRpt() {
		return emailStatusCNTUsageRpt;
	}

	public void setEmailStatusCNTUsageRpt(int emailStatusCNTUsageRpt) {
		this.emailStatusCNTUsageRpt = emailStatusCNTUsageRpt;
	}

	public String getStreetNav() {
		return streetNav;
	}

	public void setStreetNav(String streetNav) {
		this.streetNav = streetNav;
	}

	public String getHouseNav() {
		return houseNav;
	}

	public void setHouseNav(String houseNav) {
		this.houseNav = houseNav;
	}

	public String getRouteListInstructions() {
		return routeListInstructions;
	}

	public void setRouteListInstructions(String routeListInstructions) {
		this.routeListInstructions = routeListInstructions;
	}
}
