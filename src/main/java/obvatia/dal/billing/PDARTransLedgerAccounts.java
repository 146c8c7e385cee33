/*
 * Writes the ledger account split of an AR transaction, one row per account with its business unit
 * and amount. Rows are numbered from the table's own ID source, while the user and timestamp are
 * set at insert time. The constructor sets the insert, load and delete SQL, and create binds one
 * object into the prepared insert.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDARTransLedgerAccounts extends PersistenceDelegate<ARTransLedgerAccounts> implements IPDARTransLedgerAccounts {

	public PDARTransLedgerAccounts() {
		// Column order here fixes the parameter positions used in create: the ID first, then the
		// transaction, ledger account, business unit, amount, user and timestamp.
		TABLE_FIELDS = "ARTRANSLEDGERACCOUNTS_ID, ARTRANSACTION_ID, LEDGERACCOUNT_ID, BUSINESSUNIT_ID, AMOUNT, SYSTEMUSER_ID, TIMESTAMP";
		// getParams(7) must match the seven columns listed in TABLE_FIELDS.
		CREATE = "insert into ARTRANSLEDGERACCOUNTS (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		LOAD = "select " + TABLE_FIELDS + " from ARTRANSLEDGERACCOUNTS where ARTRANSLEDGERACCOUNTS_ID = ?";
		REMOVE = "delete from ARTRANSLEDGERACCOUNTS where ARTRANSLEDGERACCOUNTS_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ARTransLedgerAccounts obj, long sysUserID) throws Exception {
		// The ID is drawn and written back to obj before binding, so the caller sees the new ID
		// even though the row is inserted only at the execute below.
		long id = getTableNextID(conn, "ARTRANSLEDGERACCOUNTS");
		obj.setID(id);
		stmt.setLong(1, id);
		// getArtransaction() is dereferenced without a null check, so every row must belong to a
		// transaction.
		stmt.setLong(2, obj.getArtransaction().getID());
		// A missing ledger account or business unit is stored as SQL NULL rather than as 0.
		if (obj.getLedgerAccount() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, obj.getLedgerAccount().getID());
		}
		if (obj.getBusinessUnit() == null) {
			stmt.setNull(4, Types.NUMERIC);
		} else {
			stmt.setLong(4, obj.getBusinessUnit().getID());
		}
		stmt.setDouble(5, obj.getAmount());
		stmt.setLong(6, sysUserID);
		// The timestamp is taken from the application server clock at insert time, not from the
		// object.
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public ArrayList<ARTransLedgerAccounts> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Selection by criteria is not offered here and always throws.
		throw new UnsupportedOperationException();
	}
}
