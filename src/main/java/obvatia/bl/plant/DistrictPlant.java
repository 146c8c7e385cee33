/*
 * A stored district record that belongs to one Plant and has a code and a description. The id
 * constructor leaves plant, code and description null.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class DistrictPlant extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private String code;
	private String description;

	public DistrictPlant() {
	}

	public DistrictPlant(long id) {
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
