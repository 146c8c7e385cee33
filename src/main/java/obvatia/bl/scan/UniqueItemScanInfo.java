/*
 * A persistent object with no fields of its own, built empty or from an id.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

public class UniqueItemScanInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public UniqueItemScanInfo() {
	}

	public UniqueItemScanInfo(long id) {
		super(id);
	}
}
