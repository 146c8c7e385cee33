/*
 * Persistent group of report servers, holding a code, a description, a report type, a default
 * flag, an active flag, a round robin value and the member servers. All accessors only store and
 * return values, so any choosing of a server happens elsewhere.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class ReportServerCluster extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * Only a flag; nothing here keeps it unique across clusters.
	 */
	private boolean defaultServerCluster;
	private int reportType;
	/**
	 * Starts as an empty list, so the getter returns non-null until the setter is given null; the
	 * getter returns the list itself, so changes to it change the cluster.
	 */
	private ArrayList<ReportServer> allReportServers = new ArrayList<>();
	/**
	 * Only stored and returned here; nothing in this class advances it.
	 */
	private int roundRobin;
	private boolean active;

	public ReportServerCluster() {
	}

	public ReportServerCluster(long id) {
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

	public boolean isDefaultServerCluster() {
		return defaultServerCluster;
	}

	public void setDefaultServerCluster(boolean defaultServerCluster) {
		this.defaultServerCluster = defaultServerCluster;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public ArrayList<ReportServer> getAllReportServers() {
		return allReportServers;
	}

	public void setAllReportServers(ArrayList<ReportServer> allReportServers) {
		this.allReportServers = allReportServers;
	}

	public int getRoundRobin() {
		return roundRobin;
	}

	public void setRoundRobin(int roundRobin) {
		this.roundRobin = roundRobin;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
