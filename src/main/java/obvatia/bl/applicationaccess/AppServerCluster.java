/*
 * Holds a cluster record of application servers: a code, a description, one ApplicationServer
 * marked as master, and a shutdown timestamp. All are plain fields, read and written through
 * accessors with no checks.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

public class AppServerCluster extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * A plain reference that stays null until set; nothing here checks that the master belongs to
	 * this cluster.
	 */
	private ApplicationServer masterApplicationServer;
	/**
	 * Null until set; nothing in this class compares it to the current time.
	 */
	private Timestamp shutDownTime;

	public AppServerCluster() {
	}

	/**
	 * Hands the identifier to PersistentObject; every field declared here stays null.
	 */
	public AppServerCluster(long id) {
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

	public ApplicationServer getMasterApplicationServer() {
		return masterApplicationServer;
	}

	public void setMasterApplicationServer(ApplicationServer masterApplicationServer) {
		this.masterApplicationServer = masterApplicationServer;
	}

	public Timestamp getShutDownTime() {
		return shutDownTime;
	}

	public void setShutDownTime(Timestamp shutDownTime) {
		this.shutDownTime = shutDownTime;
	}

}
