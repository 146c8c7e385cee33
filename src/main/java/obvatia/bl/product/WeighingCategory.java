package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class WeighingCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WeighingCategory() {
	}

	public WeighingCategory(long id) {
		super(id);
	}
}
