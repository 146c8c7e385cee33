package obvatia.bl.customer;

public class CustomerReplacementPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private long customerID;

	public CustomerReplacementPrice() {
	}

	public CustomerReplacementPrice(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
