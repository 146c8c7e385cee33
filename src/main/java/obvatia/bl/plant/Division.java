/*
 * Adds no fields; all of its state comes from PersistentObjectDesc.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObjectDesc;

public class Division extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public Division() {
	}

	public Division(long id) {
		super(id);
	}
}
