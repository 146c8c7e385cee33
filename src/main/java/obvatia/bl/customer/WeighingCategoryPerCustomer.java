package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class WeighingCategoryPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WeighingCategoryPerCustomer() {
	}

	public WeighingCategoryPerCustomer(long id) {
		super(id);
	}
}
