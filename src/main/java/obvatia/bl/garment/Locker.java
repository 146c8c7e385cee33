/*
 * A persistent locker record: a status code, the wearer employment connected to it, a delivery
 * point, a customer, and two strings named bank and locker. It only stores these values and does
 * not check that they agree with one another.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;

public class Locker extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A short code that is 0 until set; no values are named or checked here.
	 */
	private short lockerStatus;
	/**
	 * Null when no wearer employment is connected. Nothing here keeps this link in step with
	 * lockerStatus.
	 */
	private WearerEmployment connectedWearerEmp;
	private DeliveryPoint deliveryPoint;
	private String bank;
	/**
	 * Shares its name with the class but is a plain String.
	 */
	private String locker;
	private Customer customer;

	public Locker() {
	}

	public Locker(long id) {
		super(id);
	}

	public short getLockerStatus() {
		return lockerStatus;
	}

	public void setLockerStatus(short lockerStatus) {
		this.lockerStatus = lockerStatus;
	}

	public WearerEmployment getConnectedWearerEmp() {
		return connectedWearerEmp;
	}

	public void setConnectedWearerEmp(WearerEmployment connectedWearerEmp) {
		this.connectedWearerEmp = connectedWearerEmp;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getLocker() {
		return locker;
	}

	public void setLocker(String locker) {
		this.locker = locker;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
