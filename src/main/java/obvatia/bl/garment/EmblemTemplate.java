/*
 * A persistent emblem template with a code, a description, a flag for printing a name label, and
 * an untyped list of its emblems.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class EmblemTemplate extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;

	private String code;

	private boolean printNameLabel;
	/**
	 * Raw ArrayList with no element type, so callers cast what they take out. The getter returns
	 * this same list, so changes made through it reach the template; it is null until set.
	 */
	private ArrayList allEmblems;

	public EmblemTemplate() {
	}

	public EmblemTemplate(long id) {
		super(id);
	}

	public boolean isPrintNameLabel() {
		return printNameLabel;
	}

	public void setPrintNameLabel(boolean printNameLabel) {
		this.printNameLabel = printNameLabel;
	}

	public ArrayList getAllEmblems() {
		return allEmblems;
	}

	public void setAllEmblems(ArrayList allEmblems) {
		this.allEmblems = allEmblems;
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
