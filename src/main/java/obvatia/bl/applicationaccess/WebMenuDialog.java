/*
 * Persisted entry in a web menu. It belongs to one WebMenuGroup, points at a Dialogs record, and
 * carries a biAnalysis string, an int action code, a sequence number and an active flag. Its
 * descriptions come from PersistentObjectDesc rather than from a field of its own.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

public class WebMenuDialog extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private WebMenuGroup webMenuGroup;
	private Dialogs dialog;
	private String biAnalysis;
	/**
	 * An int rather than a boolean, so it can hold more than two settings; this class gives the
	 * values no meaning.
	 */
	private int actionAutoAddToWebUsers;
	private int sequenceNumber;
	private boolean active;

	public WebMenuDialog() {
	}

	public WebMenuDialog(long id) {
		super(id);
	}

	public WebMenuGroup getWebMenuGroup() {
		return webMenuGroup;
	}

	public void setWebMenuGroup(WebMenuGroup webMenuGroup) {
		this.webMenuGroup = webMenuGroup;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public String getBiAnalysis() {
		return biAnalysis;
	}

	public void setBiAnalysis(String biAnalysis) {
		this.biAnalysis = biAnalysis;
	}

	public int getActionAutoAddToWebUsers() {
		return actionAutoAddToWebUsers;
	}

	public void setActionAutoAddToWebUsers(int actionAutoAddToWebUsers) {
		this.actionAutoAddToWebUsers = actionAutoAddToWebUsers;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
