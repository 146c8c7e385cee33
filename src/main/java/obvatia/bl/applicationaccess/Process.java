package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class Process extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public Process() {
	}

	public Process(long id) {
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

	/**
	 * Log files of a process are named after its id, so the name is known without loading the
	 * process.
	 */
	public String getLogFileName() {
		return "Process" + getID();
	}
}
