/*
 * Persistent link between a Dialogs object and a report file name, with the report's description
 * kept in three languages as separate fields. Choosing which description to show is left to the
 * caller; nothing here falls back to another language when one field is null.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class PredefinedReport extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialogs;
	/**
	 * Stored exactly as set; no path is resolved here.
	 */
	private String rptFileName;
	private String nlDescription;
	private String enDescription;
	private String geDescription;

	public PredefinedReport() {
	}

	public PredefinedReport(long id) {
		super(id);
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

	public String getRptFileName() {
		return rptFileName;
	}

	public void setRptFileName(String rptFileName) {
		this.rptFileName = rptFileName;
	}

	public String getNlDescription() {
		return nlDescription;
	}

	public void setNlDescription(String nlDescription) {
		this.nlDescription = nlDescription;
	}

	public String getEnDescription() {
		return enDescription;
	}

	public void setEnDescription(String enDescription) {
		this.enDescription = enDescription;
	}

	public String getGeDescription() {
		return geDescription;
	}

	public void setGeDescription(String geDescription) {
		this.geDescription = geDescription;
	}

}
