/*
 * Carries nothing beyond its PersistentObject identity; it only adds the two constructors.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class GLExport extends PersistentObject {
	private static final long serialVersionUID = 1L;


	public GLExport() {
	}

	public GLExport(long id) {
		super(id);
	}
}
