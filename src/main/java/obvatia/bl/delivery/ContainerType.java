/*
 * Persistent container type that adds nothing to PersistentObjectDesc except its two constructors.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObjectDesc;

public class ContainerType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public ContainerType() {
	}

	public ContainerType(long id) {
		super(id);
	}
}
