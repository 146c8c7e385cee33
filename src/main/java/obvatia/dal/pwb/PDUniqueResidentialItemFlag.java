/*
 * Reads and writes the rows that link a unique residential item to flags. loadAll joins FLAG to
 * fill in each flag's code, sorts by that code, and can keep only rows whose start date is empty
 * or not after today. storeAll and removeFlags both write through the private execute helper.
 * execute binds parameters according to which SQL constant it was given. Every statement runs on
 * the transaction's connection, SQL errors go to ExceptionHandlerServer, and close releases the
 * cursor and statement.
 */
package obvatia.dal.pwb;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the flags on unique residential items (UNIQUERESIDENTIALITEMFLAG). An item flag is known by its item
 * and its flag: its ID is the flag's ID.
 */
@Repository
public class PDUniqueResidentialItemFlag extends PersistenceDelegate<UniqueResidentialItemFlag> implements IPDUniqueResidentialItemFlag {

	/**
	 * Only INSERT writes STARTDATE, which execute fills with today's date.
	 */
	private static final String INSERT = "insert into UNIQUERESIDENTIALITEMFLAG (UNIQUERESIDENTIALITEM_ID, FLAG_ID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) "
			+ "values (?, ?, ?, ?, ?)";
	/**
	 * UPDATE rewrites only the user and timestamp. The item and flag columns are the row's key
	 * here, so they cannot be changed this way.
	 */
	private static final String UPDATE = "update UNIQUERESIDENTIALITEMFLAG set SYSTEMUSER_ID = ?, TIMESTAMP = ? "
			+ "where UNIQUERESIDENTIALITEM_ID = ? and FLAG_ID = ?";
	private static final String DELETE = "delete from UNIQUERESIDENTIALITEMFLAG where UNIQUERESIDENTIALITEM_ID = ? and FLAG_ID = ?";
	/**
	 * The item condition comes last, so loadAll can append an "and" clause and an "order by". The
	 * four selected columns line up with the reads in loadAll.
	 */
	private static final String SELECT = "select URIF.FLAG_ID, F.CODE, URIF.SYSTEMUSER_ID, URIF.TIMESTAMP "
			+ "from UNIQUERESIDENTIALITEMFLAG URIF join FLAG F on F.FLAG_ID = URIF.FLAG_ID where URIF.UNIQUERESIDENTIALITEM_ID = ?";
	/**
	 * Rows with a null STARTDATE always match the date test, like those started on or before the
	 * bound date.
	 */
	private static final String REMOVE_FLAG = "delete from UNIQUERESIDENTIALITEMFLAG where UNIQUERESIDENTIALITEM_ID = ? and FLAG_ID = ? "
			+ "and (STARTDATE is null or STARTDATE <= ?)";

	public PDUniqueResidentialItemFlag() {
		TABLENAME = "UNIQUERESIDENTIALITEMFLAG";
		TABLE_FIELDS = "UNIQUERESIDENTIALITEM_ID,FLAG_ID,STARTDATE,SYSTEMUSER_ID,TIMESTAMP";
	}

	@Override
	public ArrayList loadAll(Transaction trans, long uniqueResidentialItemID, boolean onlyActive) throws ServerArchipelException {
		ArrayList<UniqueResidentialItemFlag> flags = new ArrayList<UniqueResidentialItemFlag>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Parameter 2 exists only when onlyActive is set. For example, a row starting tomorrow
			// is then skipped, and one with no start date is kept.
			stmt = trans.getConnection().prepareStatement(SELECT
					+ (onlyActive ? " and (URIF.STARTDATE is null or URIF.STARTDATE <= ?)" : "") + " order by F.CODE");
			stmt.setLong(1, uniqueResidentialItemID);
			if (onlyActive) {
				stmt.setDate(2, new Date(System.currentTimeMillis()));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The item flag takes FLAG_ID as its own ID, so two flags on one item are told
				// apart by flag alone.
				UniqueResidentialItemFlag flag = new UniqueResidentialItemFlag(rs.getLong(1));
				flag.setCode(rs.getString(2));
				flag.setSystemUserID(rs.getLong(3));
				flag.setTimestamp(rs.getTimestamp(4));
				flags.add(flag);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the rows read so far are still returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return flags;
	}

	@Override
	public void storeAll(Transaction trans, long uniqueResidentialItemID, ArrayList flags) throws ServerArchipelException {
		if (flags == null) {
			return;
		}
		for (Iterator it = flags.iterator(); it.hasNext();) {
			UniqueResidentialItemFlag flag = (UniqueResidentialItemFlag) it.next();
			// Any db flag other than 'I', 'U' or 'D' hits continue and is left unchanged. A
			// handled flag is reset to ' ' afterwards, so a second storeAll on the same list
			// writes nothing.
			switch (flag.getDbFlag()) {
			case 'I':
				execute(trans, INSERT, uniqueResidentialItemID, flag.getID(), null);
				break;
			case 'U':
				execute(trans, UPDATE, uniqueResidentialItemID, flag.getID(), null);
				break;
			case 'D':
				execute(trans, DELETE, uniqueResidentialItemID, flag.getID(), null);
				break;
			default:
				continue;
			}
			flag.setDbFlag(' ');
		}
	}

	/**
	 * Removes from the item the flag that the session's plant sets automatically for flagType, when it was set on or
	 * before date.
	 */
	@Override
	public void removeFlags(Transaction trans, long uniqueResidentialItemID, Date date, int flagType) throws ServerArchipelException {
		Session session = trans.getSession();
		// A missing session, business unit or plant makes plantID -1, which is still passed to
		// getAutoFlag.
		long plantID = session == null || session.getCurrentBusinessUnit() == null || session.getCurrentBusinessUnit().getPlant() == null
				? -1 : session.getCurrentBusinessUnit().getPlant().getID();
		Flag flag = AppServer.getInstance().getAutoFlag(trans, flagType, plantID);
		// With no automatic flag for this type and plant, nothing is deleted.
		if (flag != null) {
			execute(trans, REMOVE_FLAG, uniqueResidentialItemID, flag.getID(), date);
		}
	}

	private void execute(Transaction trans, String sql, long uniqueResidentialItemID, long flagID, Date date)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			// One instant feeds both STARTDATE and TIMESTAMP on insert, so the two agree.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// The branch is chosen by reference identity, so sql must be one of this class's own
			// constants. An equal string built elsewhere would fall to the delete binding.
			if (sql == INSERT) {
				stmt.setLong(1, uniqueResidentialItemID);
				stmt.setLong(2, flagID);
				stmt.setDate(3, new Date(now.getTime()));
				stmt.setLong(4, trans.getSysUserID());
				stmt.setTimestamp(5, now);
			} else if (sql == UPDATE) {
				stmt.setLong(1, trans.getSysUserID());
				stmt.setTimestamp(2, now);
				stmt.setLong(3, uniqueResidentialItemID);
				stmt.setLong(4, flagID);
			} else {
				stmt.setLong(1, uniqueResidentialItemID);
				stmt.setLong(2, flagID);
				if (sql == REMOVE_FLAG) {
					stmt.setDate(3, date);
				}
			}
			// The affected row count is ignored, so updating or deleting a row that is not there
			// passes silently.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
	}

	@Override
	public ArrayList<UniqueResidentialItemFlag> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The result set is closed before its statement. Null arguments are skipped, which lets
	 * execute pass no result set.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
