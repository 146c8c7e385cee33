/*
 * Persistent entity that declares no fields of its own; its constructors only call
 * PersistentObject.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

public class FinalInspectionScannedItem extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public FinalInspectionScannedItem() {
	}

	public FinalInspectionScannedItem(long id) {
		super(id);
	}
}
