/*
 * Adds a code and a raw list of ledger accounts to what PersistentObjectDesc holds.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class TurnoverGroup extends PersistentObjectDesc {
	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * The setter stores the list reference it is given, and the getter hands back that same list,
	 * so changes a caller makes to it show here too.
	 */
	private ArrayList ledgerAccounts;

	public TurnoverGroup() {
	}

	public TurnoverGroup(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList getLedgerAccounts() {
		return ledgerAccounts;
	}

	public void setLedgerAccounts(ArrayList ledgerAccounts) {
		this.ledgerAccounts = ledgerAccounts;
	}
}
