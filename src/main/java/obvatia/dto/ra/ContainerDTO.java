/*
 * Serializable container record: its ID, an ID code string, a container type ID and a stop ID,
 * filled by setters after the no-argument constructor.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContainerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long iD;
	private String idCode;
	/**
	 * Matches a ContainerTypeDTO ID by value; no type object is held.
	 */
	private long containerTypeID;
	private long stopID;

	public ContainerDTO() {
	}

	public long getID() {
		return iD;
	}

	public void setID(long iD) {
		this.iD = iD;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getContainerTypeID() {
		return containerTypeID;
	}

	public void setContainerTypeID(long containerTypeID) {
		this.containerTypeID = containerTypeID;
	}

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}
}
