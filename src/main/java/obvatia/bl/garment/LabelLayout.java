/*
 * A persistent label layout made of a code, a description and an int label type.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class LabelLayout extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * Plain int code; its values are not named here, and it defaults to 0.
	 */
	private int labelType;

	public LabelLayout() {
	}

	public LabelLayout(long id) {
		super(id);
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

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}
}
