/*
 * Persistent setting that ties a plant to a purge table and a number of weeks to keep, holding the
 * values with plain accessors and no checks.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class PurgePlantConfig extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private PurgeTable purgeTable;
	/**
	 * Stored as given, with no range check; it is 0 until set.
	 */
	private int numberOfWeeksToKeep;

	public PurgePlantConfig() {
	}

	public PurgePlantConfig(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public PurgeTable getPurgeTable() {
		return purgeTable;
	}

	public void setPurgeTable(PurgeTable purgeTable) {
		this.purgeTable = purgeTable;
	}

	public int getNumberOfWeeksToKeep() {
		return numberOfWeeksToKeep;
	}

	public void setNumberOfWeeksToKeep(int numberOfWeeksToKeep) {
		this.numberOfWeeksToKeep = numberOfWeeksToKeep;
	}
}
