/*
 * Client bean that belongs to a customer and can be tied to a department, a delivery point and a
 * distribution point. It also keeps a presort number, a flag with its start date, a client number,
 * a name, and billing data held in a separate ClientBillingInfo object. The two-argument
 * constructor can apply defaults through fillDefaultValues, which only sets the ID to -1.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;

public class Client extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private Department departmentByTypeOfClient;
	private int presortNumber;
	private DeliveryPoint deliveryPointByTypeOfClient;
	private DistributionPoint distributionPointByTypeOfClient;
	private Flag flag;
	private java.sql.Date flagStartDate;
	private long clientNumber;
	private ClientBillingInfo billingInfo;
	private String name;

	public Client() {
	}

	public Client(long id) {
		super(id);
	}

	/**
	 * With fillDefaults true, fillDefaultValues runs after super(id) and overwrites the ID with
	 * -1, so setID(id) restores it. Without that call, new Client(42, true) would report -1
	 * instead of 42. A subclass override of fillDefaultValues would also run here, before that
	 * subclass's own field initialisers.
	 */
	public Client(long id, boolean fillDefaults) {
		super(id);
		if (fillDefaults) {
			fillDefaultValues();
			setID(id);
		}
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Department getDepartmentByTypeOfClient() {
		return departmentByTypeOfClient;
	}

	public void setDepartmentByTypeOfClient(Department departmentByTypeOfClient) {
		this.departmentByTypeOfClient = departmentByTypeOfClient;
	}

	public int getPresortNumber() {
		return presortNumber;
	}

	public void setPresortNumber(int presortNumber) {
		this.presortNumber = presortNumber;
	}

	public DeliveryPoint getDeliveryPointByTypeOfClient() {
		return deliveryPointByTypeOfClient;
	}

	public void setDeliveryPointByTypeOfClient(DeliveryPoint deliveryPointByTypeOfClient) {
		this.deliveryPointByTypeOfClient = deliveryPointByTypeOfClient;
	}

	public DistributionPoint getDistributionPointByTypeOfClient() {
		return distributionPointByTypeOfClient;
	}

	public void setDistributionPointByTypeOfClient(DistributionPoint distributionPointByTypeOfClient) {
		this.distributionPointByTypeOfClient = distributionPointByTypeOfClient;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public java.sql.Date getFlagStartDate() {
		return flagStartDate;
	}

	public void setFlagStartDate(java.sql.Date flagStartDate) {
		this.flagStartDate = flagStartDate;
	}

	public long getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(long clientNumber) {
		this.clientNumber = clientNumber;
	}

	public ClientBillingInfo getBillingInfo() {
		return billingInfo;
	}

	public void setBillingInfo(ClientBillingInfo billingInfo) {
		this.billingInfo = billingInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the ID to -1 and touches no other field; calling it on an existing client replaces its
	 * real ID.
	 */
	public void fillDefaultValues() {
		setID(-1);
	}
}
