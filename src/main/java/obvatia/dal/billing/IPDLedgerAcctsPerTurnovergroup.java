package obvatia.dal.billing;

import java.util.ArrayList;

import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLedgerAcctsPerTurnovergroup {

	/** The LEDGERACCOUNTS_ID values (Long) linked to the turnover group. */
	ArrayList loadAll(Transaction trans, long turnoverGroupID) throws ServerArchipelException;
}
