/*
 * Holds an account number and two int settings, useMasterAccount and masterAccountRelation, under
 * a persistent id.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class MasterAccount extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long number;
	/**
	 * Both settings are ints rather than booleans or enums, and their values are neither checked
	 * nor interpreted here.
	 */
	private int useMasterAccount;
	private int masterAccountRelation;

	public MasterAccount() {
	}

	public MasterAccount(long id) {
		super(id);
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public int getUseMasterAccount() {
		return useMasterAccount;
	}

	public void setUseMasterAccount(int useMasterAccount) {
		this.useMasterAccount = useMasterAccount;
	}

	public int getMasterAccountRelation() {
		return masterAccountRelation;
	}

	public void setMasterAccountRelation(int masterAccountRelation) {
		this.masterAccountRelation = masterAccountRelation;
	}
}
