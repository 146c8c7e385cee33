/*
 * Persistent entity tying a flag to an event string and a plant, with a static helper that turns
 * an int into event-string form.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.Plant;

public class AutomaticFlag extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Flag flag;
	private String event;
	private Plant plant;

	public AutomaticFlag() {
	}

	public AutomaticFlag(long id) {
		super(id);
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}
	/**
	 * Static helper, unrelated to any instance, that formats the int with String.valueOf: 3 gives
	 * "3" and -1 gives "-1".
	 */
	public static String getEvent(int autoFlagType) {
		return String.valueOf(autoFlagType);
	}

}
