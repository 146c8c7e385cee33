/*
 * Ties a code and a path string to one Plant. The id constructor leaves the plant, code and path
 * null.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class PlantPDFExport extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private String code;
	private String path;

	public PlantPDFExport() {
	}

	public PlantPDFExport(long id) {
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
