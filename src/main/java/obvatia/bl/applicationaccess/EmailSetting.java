/*
 * Persisted email template for one plant and one integer document type, holding the sender
 * account, CC and BCC recipients, subject and body. Values are stored as given, and no address
 * format or separator is checked here.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class EmailSetting extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	/**
	 * Integer code with no range defined here; it is 0 until set.
	 */
	private int docType;
	private String fromAccount;
	/**
	 * CC and BCC are single strings, so several recipients can only be held as one combined text.
	 */
	private String toCC;
	private String toBCC;
	private String subject;
	/**
	 * Stored verbatim; no placeholder substitution happens in this class.
	 */
	private String body;

	public EmailSetting() {
	}

	public EmailSetting(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getDocType() {
		return docType;
	}

	public void setDocType(int docType) {
		this.docType = docType;
	}

	public String getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
	}

	public String getToCC() {
		return toCC;
	}

	public void setToCC(String toCC) {
		this.toCC = toCC;
	}

	public String getToBCC() {
		return toBCC;
	}

	public void setToBCC(String toBCC) {
		this.toBCC = toBCC;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

}
