/*
 * Extends GenericPrice with one link to a WeighingCategoryPerCustomer entry.
 */
package obvatia.bl.customer;

public class CustomerWeightPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the only added field. It holds whatever reference was passed to the setter and stays
	 * null until then.
	 */
	private WeighingCategoryPerCustomer weighingCategoryPerCustomer;

	public CustomerWeightPrice() {
	}

	public CustomerWeightPrice(long id) {
		super(id);
	}

	public WeighingCategoryPerCustomer getWeighingCategoryPerCustomer() {
		return weighingCategoryPerCustomer;
	}

	public void setWeighingCategoryPerCustomer(WeighingCategoryPerCustomer weighingCategoryPerCustomer) {
		this.weighingCategoryPerCustomer = weighingCategoryPerCustomer;
	}
}
