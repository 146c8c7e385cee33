/*
 * Pairs one Activity with a cut-off date and a flag about including charges not related to an
 * activity. It only stores and returns these values.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Activity;

public class CustomerActivities extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. The getter returns the stored java.sql.Date itself, not a copy.
	 */
	private java.sql.Date cutOffDate;
	private boolean includeNotActivityRelCharges;
	private Activity activity;

	public CustomerActivities() {
	}

	public CustomerActivities(long id) {
		super(id);
	}

	public java.sql.Date getCutOffDate() {
		return cutOffDate;
	}

	public void setCutOffDate(java.sql.Date cutOffDate) {
		this.cutOffDate = cutOffDate;
	}

	public boolean isIncludeNotActivityRelCharges() {
		return includeNotActivityRelCharges;
	}

	public void setIncludeNotActivityRelCharges(boolean includeNotActivityRelCharges) {
		this.includeNotActivityRelCharges = includeNotActivityRelCharges;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
