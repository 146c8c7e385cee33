/*
 * Serializable container type with a long ID and a description string; getID and setID read and
 * write the iD field.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContainerTypeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private long iD;

	public ContainerTypeDTO() {
	}

	public long getID() {
		return iD;
	}

	public void setID(long iD) {
		this.iD = iD;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
