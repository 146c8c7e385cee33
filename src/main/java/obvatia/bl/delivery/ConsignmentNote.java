/*
 * Mutable persistent header of a consignment note: its number, business unit and customer, the
 * delivery date with the route and stop number, the department and delivery point, an external
 * order string, and int status and email status codes. Year, week and day number are kept as
 * separate fields beside deliveryDate. No code here derives them from the date or keeps the two in
 * step.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.BusinessUnit;

public class ConsignmentNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A long business number held apart from the id kept by PersistentObject; nothing here links
	 * the two or checks that the number is unique.
	 */
	private long noteNumber;
	private BusinessUnit businessUnit;
	private Customer customer;
	private Date deliveryDate;
	private Route route;
	private int stopNumber;
	private Department department;
	private DeliveryPoint deliveryPoint;
	private String externalOrder;
	/**
	 * status and emailStatus are independent int codes with no validation, and both are 0 on a new
	 * instance.
	 */
	private int status;
	private int emailStatus;
	/**
	 * Setting deliveryDate leaves year, week and dayNumber unchanged, so a caller that changes the
	 * date must set these three itself to keep them matching.
	 */
	private int year;
	private int week;
	private int dayNumber;

	public ConsignmentNote() {
	}

	public ConsignmentNote(long id) {
		super(id);
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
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

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public String getExternalOrder() {
		return externalOrder;
	}

	public void setExternalOrder(String externalOrder) {
		this.externalOrder = externalOrder;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getEmailStatus() {
		return emailStatus;
	}

	public void setEmailStatus(int emailStatus) {
		this.emailStatus = emailStatus;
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

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}
}
