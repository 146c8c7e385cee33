/*
 * Carries only what PersistentObject holds and declares no fields of its own.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CountryPostalInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CountryPostalInfo() {
	}

	public CountryPostalInfo(long id) {
		super(id);
	}
}
