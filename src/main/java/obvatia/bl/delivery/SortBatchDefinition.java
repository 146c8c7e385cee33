/*
 * Persistent type with no fields of its own; SortBatch holds a reference to it.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class SortBatchDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public SortBatchDefinition() {
	}

	public SortBatchDefinition(long id) {
		super(id);
	}
}
