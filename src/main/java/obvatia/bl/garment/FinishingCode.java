/*
 * A persistent finishing code that adds nothing to PersistentObjectDesc except its two
 * constructors.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

public class FinishingCode extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public FinishingCode() {
	}

	public FinishingCode(long id) {
		super(id);
	}
}
