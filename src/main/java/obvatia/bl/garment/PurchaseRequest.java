/*
 * Purchase request record with no state of its own; the long constructor passes its id to the
 * superclass.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class PurchaseRequest extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public PurchaseRequest() {
	}

	public PurchaseRequest(long id) {
		super(id);
	}
}
