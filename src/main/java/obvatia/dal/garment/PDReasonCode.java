/*
 * Maps reason codes to REASONCODE, with language descriptions from REASONCODE_DESC. Eight settings
 * are stored besides the code: three integer codes and five "Y"/"N" flags. bind writes them in one
 * order and read reads them back in the same order. A collection is read in full before its
 * descriptions are loaded. A shared close helper releases the result set and the statement.
 * getDefaultReasonForLabeling returns only an id.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the reason codes (REASONCODE, descriptions in REASONCODE_DESC) given for inventory changes, adjustments
 * and non-deliveries. One of them may be the default for labeling.
 */
@Repository
public class PDReasonCode extends PersistenceDelegate<ReasonCode> implements IPDReasonCode {

	private static final String LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from REASONCODE_DESC where REASONCODE_ID = ?";

	public PDReasonCode() {
		TABLE_FIELDS = "REASONCODE_ID,CODE,INVENTORYTRIGGER,INVOICEADJUSTMENT,CANCELINVOICE,CUSTOMERUNDELIVERED,GARMENTREASON,LINENREASON,AFFECTCURRENTINVOICE,DEFAULTFORLABELING,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into REASONCODE (" + TABLE_FIELDS + ") values (" + getParams(12) + ")";
		LOAD = "select " + TABLE_FIELDS + " from REASONCODE where REASONCODE_ID = ?";
		STORE = "update REASONCODE set CODE = ?, INVENTORYTRIGGER = ?, INVOICEADJUSTMENT = ?, CANCELINVOICE = ?, CUSTOMERUNDELIVERED = ?, GARMENTREASON = ?, LINENREASON = ?, AFFECTCURRENTINVOICE = ?, DEFAULTFORLABELING = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where REASONCODE_ID = ?";
		REMOVE = "delete from REASONCODE where REASONCODE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ReasonCode obj, long sysUserID) throws Exception {
		// The id is set on obj before the insert, so obj keeps it even if the insert fails.
		long id = getTableNextID(conn, "REASONCODE");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ReasonCode obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Starting at 2 for create, it fills parameters 2 to 12 and returns 13. Starting at 1 for
	 * store, it fills 1 to 11 and returns 12, the index of the key. The three integer settings are
	 * bound as given, and the flags become "Y" or "N". The timestamp is always the current time.
	 */
	private static int bind(PreparedStatement stmt, int idx, ReasonCode obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setInt(idx++, obj.getInventoryTrigger());
		stmt.setInt(idx++, obj.getInvoiceAdjustment());
		stmt.setInt(idx++, obj.getCancelInvoice());
		stmt.setString(idx++, obj.isCustomerUndelivered() ? "Y" : "N");
		stmt.setString(idx++, obj.isGarmentReason() ? "Y" : "N");
		stmt.setString(idx++, obj.isLinenReason() ? "Y" : "N");
		stmt.setString(idx++, obj.isAffectCurrentInvoice() ? "Y" : "N");
		stmt.setString(idx++, obj.isDefaultForLabeling() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ReasonCode obj) throws Exception {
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
		// Descriptions are loaded only after the row has been read and its result set closed.
		loadDescriptions(conn, obj);
	}

	/**
	 * Package-private, so other classes in this package can fill a ReasonCode from a row with the
	 * same twelve columns in this order. Any flag value other than "Y" reads as false.
	 */
	static void read(ResultSet rs, ReasonCode obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setInventoryTrigger(rs.getInt(3));
		obj.setInvoiceAdjustment(rs.getInt(4));
		obj.setCancelInvoice(rs.getInt(5));
		obj.setCustomerUndelivered("Y".equals(rs.getString(6)));
		obj.setGarmentReason("Y".equals(rs.getString(7)));
		obj.setLinenReason("Y".equals(rs.getString(8)));
		obj.setAffectCurrentInvoice("Y".equals(rs.getString(9)));
		obj.setDefaultForLabeling("Y".equals(rs.getString(10)));
		obj.setSystemUserID(rs.getLong(11));
		obj.setTimestamp(rs.getTimestamp(12));
	}

	private static void loadDescriptions(Connection conn, ReasonCode obj) throws SQLException {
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

	/**
	 * Maps property names used in selection criteria to columns. Unmapped names give null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("code".equals(property)) {
			return "CODE";
		}
		if ("inventoryTrigger".equals(property)) {
			return "INVENTORYTRIGGER";
		}
		if ("invoiceAdjustment".equals(property)) {
			return "INVOICEADJUSTMENT";
		}
		if ("cancelInvoice".equals(property)) {
			return "CANCELINVOICE";
		}
		if ("customerUndelivered".equals(property)) {
			return "CUSTOMERUNDELIVERED";
		}
		if ("garmentReason".equals(property)) {
			return "GARMENTREASON";
		}
		if ("linenReason".equals(property)) {
			return "LINENREASON";
		}
		if ("affectCurrentInvoice".equals(property)) {
			return "AFFECTCURRENTINVOICE";
		}
		if ("defaultForLabeling".equals(property)) {
			return "DEFAULTFORLABELING";
		}
		return null;
	}

	@Override
	public ArrayList<ReasonCode> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ReasonCode> result = new ArrayList<ReasonCode>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from REASONCODE";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			Connection conn = trans.getConnection();
			stmt = conn.prepareStatement(sql + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// All rows are read first and descriptions follow in a second pass. No description
			// query runs while reason code rows are still being fetched.
			while (rs.next()) {
				ReasonCode o = new ReasonCode();
				read(rs, o);
				result.add(o);
			}
			for (ReasonCode o : result) {
				loadDescriptions(conn, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Either argument may be null. The result set is closed before the statement, and any failure
	 * while closing goes to ExceptionHandlerServer.handle.
	 */
	static void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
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


	@Override
	public long getDefaultReasonForLabeling(Transaction trans) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(
					"select REASONCODE_ID from REASONCODE where DEFAULTFORLABELING = 'Y' order by CODE");
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		// -1 means there is no default reason code, or an error occurred that the handler did not
		// rethrow.
		return -1;
	}

}
