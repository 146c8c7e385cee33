/*
 * Stockroom location record with no state of its own; the long constructor passes its id up.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class StockRoomLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public StockRoomLocation() {
	}

	public StockRoomLocation(long id) {
		super(id);
	}
}
