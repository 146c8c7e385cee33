package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

public class TreatmentCheckScheme extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public TreatmentCheckScheme() {
	}

	public TreatmentCheckScheme(long id) {
		super(id);
	}
}
