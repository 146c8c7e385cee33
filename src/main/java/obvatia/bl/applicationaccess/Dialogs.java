/*
 * Persisted definition of a dialog: a code, descriptions in three languages plus a general one, a
 * module code, a report server cluster, and boolean switches for display mode, print preview and
 * the kinds of scanning allowed. Alongside the plain accessors, setFields fills most fields in one
 * call and passes the system user and timestamp to PersistentObject's setters.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

public class Dialogs extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String nlDescription;
	private String geDescription;
	private String enDescription;
	/**
	 * A general description kept next to the three per-language ones; setFields copies the English
	 * text into it only while it is still null.
	 */
	private String description;
	/**
	 * Not touched by setFields; only setModuleCode changes it.
	 */
	private String moduleCode;
	/**
	 * May be null; setFields leaves it unchanged.
	 */
	private ReportServerCluster reportServerCluster;
	private boolean active;
	private boolean dialogOnly;
	private boolean gridOnly;
	private boolean confPrintPreview;
	private boolean containerScan;
	private boolean orPackScan;
	private boolean garmentScan;
	private boolean residentialItemScan;
	/**
	 * singleTask and webDialog are not covered by setFields and change only through their own
	 * setters.
	 */
	private boolean singleTask;
	private boolean webDialog;

	public Dialogs() {
	}

	public Dialogs(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNlDescription() {
		return nlDescription;
	}

	public void setNlDescription(String nlDescription) {
		this.nlDescription = nlDescription;
	}

	public String getGeDescription() {
		return geDescription;
	}

	public void setGeDescription(String geDescription) {
		this.geDescription = geDescription;
	}

	public String getEnDescription() {
		return enDescription;
	}

	public void setEnDescription(String enDescription) {
		this.enDescription = enDescription;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public ReportServerCluster getReportServerCluster() {
		return reportServerCluster;
	}

	public void setReportServerCluster(ReportServerCluster reportServerCluster) {
		this.reportServerCluster = reportServerCluster;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isDialogOnly() {
		return dialogOnly;
	}

	public void setDialogOnly(boolean dialogOnly) {
		this.dialogOnly = dialogOnly;
	}

	public boolean isGridOnly() {
		return gridOnly;
	}

	public void setGridOnly(boolean gridOnly) {
		this.gridOnly = gridOnly;
	}

	public boolean isConfPrintPreview() {
		return confPrintPreview;
	}

	public void setConfPrintPreview(boolean confPrintPreview) {
		this.confPrintPreview = confPrintPreview;
	}

	public boolean isContainerScan() {
		return containerScan;
	}

	public void setContainerScan(boolean containerScan) {
		this.containerScan = containerScan;
	}

	public boolean isOrPackScan() {
		return orPackScan;
	}

	public void setOrPackScan(boolean orPackScan) {
		this.orPackScan = orPackScan;
	}

	public boolean isGarmentScan() {
		return garmentScan;
	}

	public void setGarmentScan(boolean garmentScan) {
		this.garmentScan = garmentScan;
	}

	public boolean isResidentialItemScan() {
		return residentialItemScan;
	}

	public void setResidentialItemScan(boolean residentialItemScan) {
		this.residentialItemScan = residentialItemScan;
	}

	public boolean isSingleTask() {
		return singleTask;
	}

	public void setSingleTask(boolean singleTask) {
		this.singleTask = singleTask;
	}

	public boolean isWebDialog() {
		return webDialog;
	}

	public void setWebDialog(boolean webDialog) {
		this.webDialog = webDialog;
	}

	/**
	 * Bulk setter for the code, the three language descriptions and eight flags, plus the audit
	 * values. It overwrites each of those unconditionally, but moduleCode, reportServerCluster,
	 * singleTask and webDialog keep their current values.
	 */
	public void setFields(String code, String enDescription, String nlDescription, String geDescription,
			boolean active, boolean dialogOnly, boolean gridOnly, boolean confPrintPreview,
			boolean containerScan, boolean orPackScan, boolean garmentScan, boolean residentialItemScan,
			long systemUserID, Timestamp timestamp) {
		this.code = code;
		this.enDescription = enDescription;
		this.nlDescription = nlDescription;
		this.geDescription = geDescription;
		// Fills description only once. If the first call passes English text X, description
		// becomes X, and a later call with Y keeps X, so a changed English text never reaches
		// description. If the first English text is null, description stays null and a later call
		// can fill it.
		if (this.description == null) {
			this.description = enDescription;
		}
		this.active = active;
		this.dialogOnly = dialogOnly;
		this.gridOnly = gridOnly;
		this.confPrintPreview = confPrintPreview;
		this.containerScan = containerScan;
		this.orPackScan = orPackScan;
		this.garmentScan = garmentScan;
		this.residentialItemScan = residentialItemScan;
		// The audit values are stored through PersistentObject's setters rather than in fields of
		// this class.
		setSystemUserID(systemUserID);
		setTimestamp(timestamp);
	}
}
