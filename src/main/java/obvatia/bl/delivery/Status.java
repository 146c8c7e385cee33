/*
 * Describes a status by code and statusType on top of PersistentObjectDesc; StraightEvenReturn
 * holds one. Both strings are stored as given, and null is allowed.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObjectDesc;

public class Status extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private String statusType;

	public Status() {
	}

	public Status(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatusType() {
		return statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}
}
