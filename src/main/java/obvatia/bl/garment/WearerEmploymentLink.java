/*
 * Carries a wearer number and a name alongside the id passed to PersistentObject, with plain
 * accessors and no checks; the name stays null and the number 0 until set.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class WearerEmploymentLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long wearerNumber;
	private String wearerName;

	public WearerEmploymentLink() {
	}

	public WearerEmploymentLink(long id) {
		super(id);
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}
}
