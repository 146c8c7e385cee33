package obvatia.bl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import obvatia.bl.applicationaccess.Dialogs;

/**
 * A module of a licensed plant: its code, the value it is licensed with, its expiry date and the
 * dialogs it opens.
 */
public class Module implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String value;
	private Date expireDate;
	private ArrayList<Dialogs> dialogList = new ArrayList<Dialogs>();

	public Module() {
	}

	public Module(String code, String value, Date expireDate) {
		this.code = code;
		this.value = value;
		this.expireDate = expireDate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	/**
	 * Expired once its expiry date lies before the given day; a module without a date never
	 * expires.
	 */
	public boolean isExpired(Date day) {
		return expireDate != null && expireDate.before(day);
	}

	public ArrayList<Dialogs> getDialogList() {
		return dialogList;
	}

	public void setDialogList(ArrayList<Dialogs> dialogList) {
		this.dialogList = dialogList == null ? new ArrayList<Dialogs>() : dialogList;
	}

	public Dialogs getDialog(int index) {
		return dialogList.get(index);
	}

	public void addDialog(Dialogs dialog) {
		dialogList.add(dialog);
	}
}
