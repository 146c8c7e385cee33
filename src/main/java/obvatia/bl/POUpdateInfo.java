/*
 * Records who changed an object and when: a system user ID and a timestamp, set once in the
 * constructor and only read afterwards.
 */
package obvatia.bl;

import java.io.Serializable;
import java.sql.Timestamp;

public class POUpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long systemUserID;
	private Timestamp timestamp;

	public POUpdateInfo(long systemUserID, Timestamp timestamp) {
		this.systemUserID = systemUserID;
		this.timestamp = timestamp;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}
}
