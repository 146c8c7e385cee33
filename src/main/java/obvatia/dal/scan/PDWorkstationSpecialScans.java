/*
 * Reads and writes special scans, each a code with an optional stay, an optional transaction type
 * and per-language descriptions, and keeps each workstation's ordered list of them. Single-row
 * create, store and loadInfo fill a statement prepared by the caller from the constructor's SQL,
 * using bind and read, so the column order must agree across all of them. Workstation lists and
 * criteria searches both go through loadRows, which reads every scan row first and then loads
 * descriptions with one more query per scan. storeAll rewrites a workstation's list with sequence
 * numbers, and loadAll sorts by them.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Stay;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.scan.TransactionType;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Persists the special scans (SPECIALSCAN, descriptions in SPECIALSCAN_DESC: a scan that moves an
 * item to a stay with a transaction type) and the ones offered at each workstation, in their order
 * (WORKSTATIONSPECIALSCANS).
 */
@Repository
public class PDWorkstationSpecialScans extends PersistenceDelegate<SpecialScan> implements IPDWorkstationSpecialScans {

	/**
	 * read() takes columns 1 to 9 by position, so changing this list means renumbering there. The
	 * outer joins keep scans that have no stay or no transaction type. LOAD, loadAll and
	 * getCollection append their own clauses to this text.
	 */
	private static final String SELECT = "select SS.SPECIALSCAN_ID, SS.CODE, SS.STAY_ID, ST.STAYTYPE, ST.STAYNR, SS.TRANSACTIONTYPE_ID, TT.CODE, "
			+ "SS.SYSTEMUSER_ID, SS.TIMESTAMP from SPECIALSCAN SS left outer join STAY ST on ST.STAY_ID = SS.STAY_ID "
			+ "left outer join TRANSACTIONTYPE TT on TT.TRANSACTIONTYPE_ID = SS.TRANSACTIONTYPE_ID";

	private static final String LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from SPECIALSCAN_DESC where SPECIALSCAN_ID = ?";

	public PDWorkstationSpecialScans() {
		TABLE_FIELDS = "SPECIALSCAN_ID,CODE,STAY_ID,TRANSACTIONTYPE_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into SPECIALSCAN (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = SELECT + " where SS.SPECIALSCAN_ID = ?";
		STORE = "update SPECIALSCAN set CODE = ?, STAY_ID = ?, TRANSACTIONTYPE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SPECIALSCAN_ID = ?";
		REMOVE = "delete from SPECIALSCAN where SPECIALSCAN_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, SpecialScan obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "SPECIALSCAN");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, SpecialScan obj, long sysUserID) throws Exception {
		// Starting from 1, bind puts code, stay, transaction type, user and time into 1 to 5 and
		// returns 6, where the id goes.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Fills five placeholders from idx and returns the next free index: starting from 2 in create,
	 * it ends at 6 and returns 7. A missing stay or transaction type is written as SQL NULL. The
	 * timestamp is taken now and is not copied onto obj.
	 */
	private static int bind(PreparedStatement stmt, int idx, SpecialScan obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		if (obj.getStay() != null) {
			stmt.setLong(idx++, obj.getStay().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		if (obj.getTransactionType() != null) {
			stmt.setLong(idx++, obj.getTransactionType().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, SpecialScan obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		// Descriptions are loaded only after the main result set is closed, using a statement of
		// their own on the same connection.
		loadDescriptions(conn, obj);
	}

	private static void read(ResultSet rs, SpecialScan obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		// getLong gives 0 for NULL, so wasNull decides whether there is a stay. If STAY_ID is set
		// but the outer join found no stay row, type and number read as 0.
		long stayID = rs.getLong(3);
		if (rs.wasNull()) {
			obj.setStay(null);
		} else {
			Stay stay = new Stay(stayID);
			stay.setStayType(rs.getInt(4));
			stay.setStayNr(rs.getInt(5));
			obj.setStay(stay);
		}
		long ttID = rs.getLong(6);
		if (rs.wasNull()) {
			obj.setTransactionType(null);
		} else {
			TransactionType tt = new TransactionType(ttID);
			tt.setCode(rs.getString(7));
			obj.setTransactionType(tt);
		}
		obj.setSystemUserID(rs.getLong(8));
		obj.setTimestamp(rs.getTimestamp(9));
	}

	/**
	 * Adds one description per SPECIALSCAN_DESC row of the scan, each with a language that holds
	 * only its id. With no rows, obj is left as it was.
	 */
	private static void loadDescriptions(Connection conn, SpecialScan obj) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(LOAD_DESCRIPTIONS);
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				obj.addDescription(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	@Override
	public SpecialScan getSpecialScan(Transaction trans, long specialScanID) throws ServerArchipelException {
		SpecialScan specialScan = new SpecialScan(specialScanID);
		loadInfo(trans, specialScan);
		return specialScan;
	}

	@Override
	public ArrayList loadAll(Transaction trans, long workstationID) throws ServerArchipelException {
		// SELECT ends in its outer joins, so this inner join fits before the where. Only scans
		// linked to the workstation remain, in SEQUENCENUMBER order as storeAll numbers them.
		return loadRows(trans, SELECT + " join WORKSTATIONSPECIALSCANS WSS on WSS.SPECIALSCAN_ID = SS.SPECIALSCAN_ID "
				+ "where WSS.WORKSTATION_ID = ? order by WSS.SEQUENCENUMBER", workstationID, null);
	}

	@Override
	public void storeAll(Transaction trans, long workstationID, ArrayList specialScans) throws ServerArchipelException {
		PreparedStatement stmtDel = null;
		PreparedStatement stmtIns = null;
		try {
			Connection conn = trans.getConnection();
			// Old rows go first, so a null or empty list leaves the workstation with none. The
			// early return still runs finally, which closes this statement.
			stmtDel = conn.prepareStatement("delete from WORKSTATIONSPECIALSCANS where WORKSTATION_ID = ?");
			stmtDel.setLong(1, workstationID);
			stmtDel.executeUpdate();
			if (specialScans == null) {
				return;
			}
			stmtIns = conn.prepareStatement("insert into WORKSTATIONSPECIALSCANS (WORKSTATION_ID, SPECIALSCAN_ID, SEQUENCENUMBER, "
					+ "SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)");
			// Numbers start at 1 and follow list order: scans A, B, C get 1, 2, 3, and an entry
			// listed twice is inserted twice.
			int sequence = 1;
			for (Iterator it = specialScans.iterator(); it.hasNext();) {
				SpecialScan specialScan = (SpecialScan) it.next();
				stmtIns.setLong(1, workstationID);
				stmtIns.setLong(2, specialScan.getID());
				stmtIns.setInt(3, sequence++);
				stmtIns.setLong(4, trans.getSysUserID());
				stmtIns.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				stmtIns.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmtDel != null) {
					stmtDel.close();
				}
				if (stmtIns != null) {
					stmtIns.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Any property other than these three, or null, maps to no column.
		if ("code".equals(property)) {
			return "SS.CODE";
		}
		if ("stay".equals(property)) {
			return "SS.STAY_ID";
		}
		if ("transactionType".equals(property)) {
			return "SS.TRANSACTIONTYPE_ID";
		}
		return null;
	}

	@Override
	public ArrayList<SpecialScan> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		String sql = SELECT;
		String where = getSQLWhere(sc);
		if (where != null) {
			sql += " where " + where;
		}
		// Criteria are passed on only when they produced a where clause, and -1 means there is no
		// workstation id, so a plain search binds nothing. Results are ordered by code.
		return loadRows(trans, sql + " order by SS.CODE", -1, where == null ? null : sc);
	}

	private ArrayList<SpecialScan> loadRows(Transaction trans, String sql, long workstationID, SelectionCriteria sc)
			throws ServerArchipelException {
		ArrayList<SpecialScan> result = new ArrayList<SpecialScan>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection conn = trans.getConnection();
			stmt = conn.prepareStatement(sql);
			// Criteria win over the workstation id, which is bound only when it is 0 or more.
			if (sc != null) {
				doBindVariables(stmt, sc);
			} else if (workstationID >= 0) {
				stmt.setLong(1, workstationID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SpecialScan s = new SpecialScan();
				read(rs, s);
				result.add(s);
			}
			// Descriptions are fetched only after every scan row has been read, so no second query
			// runs while this result set is still open.
			for (SpecialScan s : result) {
				loadDescriptions(conn, s);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
}
