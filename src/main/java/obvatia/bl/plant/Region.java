/*
 * Adds no fields; all of its state comes from PersistentObjectDesc.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObjectDesc;

public class Region extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public Region() {
	}

	public Region(long id) {
		super(id);
	}
}
