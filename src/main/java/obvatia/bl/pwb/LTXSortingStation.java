/*
 * Persistent sorting-station entity with no state beyond PersistentObject's.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class LTXSortingStation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public LTXSortingStation() {
	}

	public LTXSortingStation(long id) {
		super(id);
	}
}
