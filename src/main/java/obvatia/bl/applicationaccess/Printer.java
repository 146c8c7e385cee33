/*
 * Persistent printer record holding a name, a free-text description and its Plant. All three start
 * null and are set independently, with no check that the name is unique within the plant.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class Printer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private Plant plant;

	public Printer() {
	}

	public Printer(long id) {
		super(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}
}
