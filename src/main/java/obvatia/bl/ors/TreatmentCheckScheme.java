/*
 * Adds a single description string to PersistentObject; it starts as null and is stored as given,
 * with no trimming or length check.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

public class TreatmentCheckScheme extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;

	public TreatmentCheckScheme() {
	}

	public TreatmentCheckScheme(long id) {
		super(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
