/*
 * Adds no fields to PersistentObject. An instance carries only the id given to the second
 * constructor.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerSurveyType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CustomerSurveyType() {
	}

	public CustomerSurveyType(long id) {
		super(id);
	}
}
