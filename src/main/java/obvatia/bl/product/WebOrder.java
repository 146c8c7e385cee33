/*
 * Order header bean: it links the customer and web user by reference and keeps the order number,
 * business unit id, delivery date, reference text and status. Order lines point back to it through
 * WebOrderLine.getWebOrder, so this class holds no list of its lines.
 */
package obvatia.bl.product;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;

/**
 * An order by delivery date that a web user places for a customer: status 1 open, 2 confirmed, 3 processed.
 */
public class WebOrder extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long orderNumber;
	private long businessUnitID;
	private Customer customer;
	private WEBUser webUser;
	/**
	 * A java.sql.Date, the type JDBC uses for DATE columns; null until set.
	 */
	private Date deliveryDate;
	private String reference;
	/**
	 * Defaults to 0, which is none of the three documented states, until setStatus is called;
	 * setStatus accepts any int.
	 */
	private int status;

	public WebOrder() {
	}

	public WebOrder(long id) {
		super(id);
	}

	public long getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(long orderNumber) {
		this.orderNumber = orderNumber;
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
