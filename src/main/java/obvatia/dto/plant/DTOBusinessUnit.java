/*
 * Business unit record whose ID, code, description and plant ID are given only through the
 * four-argument constructor. With no setters and no no-argument constructor, the shown code
 * assigns each field once.
 */
package obvatia.dto.plant;

import java.io.Serializable;

public class DTOBusinessUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;
	private String description;
	private long plantID;

	public DTOBusinessUnit(long id, String code, String description, long plantID) {
		this.id = id;
		this.code = code;
		this.description = description;
		this.plantID = plantID;
	}

	public long getID() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public long getPlantID() {
		return plantID;
	}
}
