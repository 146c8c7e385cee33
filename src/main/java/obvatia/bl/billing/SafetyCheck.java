package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * A safety check of the trucks: its code and description, and how often it is due (0 daily,
 * 1 weekly, 2 monthly).
 */
public class SafetyCheck extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private int frequency;

	public SafetyCheck() {
	}

	public SafetyCheck(long id) {
		super(id);
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
