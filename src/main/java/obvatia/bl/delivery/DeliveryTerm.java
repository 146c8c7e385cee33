/*
 * Persistent term with no fields of its own; it carries only the state and id handling that
 * PersistentObject provides.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class DeliveryTerm extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public DeliveryTerm() {
	}

	public DeliveryTerm(long id) {
		super(id);
	}
}
