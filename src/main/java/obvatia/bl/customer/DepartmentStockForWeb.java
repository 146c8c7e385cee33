/*
 * Declares no fields or behaviour of its own. It only offers a no-argument constructor and one
 * that passes an id to PersistentObject.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class DepartmentStockForWeb extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public DepartmentStockForWeb() {
	}

	public DepartmentStockForWeb(long id) {
		super(id);
	}
}
