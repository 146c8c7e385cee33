/*
 * Holds one log entry as plain fields: a timestamp, a level and a source kept as free text, a
 * message and a plant id. The getters and setters do no checks, so any object field may be null or
 * left unset.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

public class AbsLog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Timestamp logDate;
	private String logLevel;
	private String source;
	private String message;
	/**
	 * A primitive, so an entry whose plant is never set reads 0 rather than null.
	 */
	private long plantID;

	public AbsLog() {
	}

	public AbsLog(long id) {
		super(id);
	}

	public Timestamp getLogDate() {
		return logDate;
	}

	public void setLogDate(Timestamp logDate) {
		this.logDate = logDate;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}
}
