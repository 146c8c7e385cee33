/*
 * A stored company record that belongs to one Plant, with a code and a name. The id constructor
 * leaves all three fields null.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class PlantCompany extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private String code;
	private String name;

	public PlantCompany() {
	}

	public PlantCompany(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
