/*
 * A persistent OOSAction with no fields of its own and one public action-code constant.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class OOSAction extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public OOSAction() {
	}

	public OOSAction(long id) {
		super(id);
	}
	/**
	 * Public constant with the value 1.
	 */
	public static final long ACTION_RESERVE_ITEMS_FROM_STOCKROOM = 1;

}
