/*
 * Holds a number and a description on top of PersistentObject's id. The constructors fill
 * progressively more fields: given only the id, number stays 0 and description null, so a zero
 * number cannot be told from an unset one.
 */
package obvatia.dto;

import obvatia.bl.PersistentObject;

public class DTONumber extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long number;
	private String description;

	public DTONumber(long id) {
		super(id);
	}

	public DTONumber(long id, long number) {
		super(id);
		this.number = number;
	}

	public DTONumber(long id, long number, String description) {
		super(id);
		this.number = number;
		this.description = description;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
