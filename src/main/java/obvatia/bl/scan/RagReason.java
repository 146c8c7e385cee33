/*
 * Persistent description entity with no state of its own beyond its superclass.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObjectDesc;

public class RagReason extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;


	public RagReason() {
	}

	public RagReason(long id) {
		super(id);
	}
}
