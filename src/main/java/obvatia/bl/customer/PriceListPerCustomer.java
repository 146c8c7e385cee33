/*
 * Persistent record with no fields of its own; both constructors only defer to PersistentObject.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class PriceListPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PriceListPerCustomer() {
	}

	public PriceListPerCustomer(long id) {
		super(id);
	}
}
