/*
 * Maps the business units attached to an invoice job to and from INVOICEJOBBUSINESSUNIT, each row
 * linking a job to a business unit with an e-mail address and simulation and generation run flags.
 * create and store share setValues and differ only in whether the row key is the first or the last
 * parameter, while loadInfo and getCollection decode rows with readJobBusinessUnit. Both
 * references come back as ID-only objects. getCollection fills each business unit through the
 * business unit delegate once its own query is closed, while loadInfo leaves that to a separate
 * loadDetails call.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDInvoiceJobBusinessUnit extends PersistenceDelegate<InvoiceJobBusinessUnit> implements IPDInvoiceJobBusinessUnit {
	/**
	 * Loads the business unit behind each ID-only reference in loadDetails.
	 */
	private IPDBusinessUnit pdBusinessUnit;

	public PDInvoiceJobBusinessUnit() {
		// Eight columns, key first; setValues binds the other seven in this order and
		// readJobBusinessUnit reads positions 1 to 8.
		TABLE_FIELDS = "INVOICEJOBBUSINESSUNIT_ID,INVOICEJOB_ID,BUSINESSUNIT_ID,EMAILADDRESS,SIMULATIONRUN,GENERATIONRUN,"
				+ "SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into INVOICEJOBBUSINESSUNIT (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		LOAD = "select " + TABLE_FIELDS + " from INVOICEJOBBUSINESSUNIT where INVOICEJOBBUSINESSUNIT_ID = ?";
		STORE = "update INVOICEJOBBUSINESSUNIT set INVOICEJOB_ID = ?, BUSINESSUNIT_ID = ?, EMAILADDRESS = ?, SIMULATIONRUN = ?, "
				+ "GENERATIONRUN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEJOBBUSINESSUNIT_ID = ?";
		REMOVE = "delete from INVOICEJOBBUSINESSUNIT where INVOICEJOBBUSINESSUNIT_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, InvoiceJobBusinessUnit obj, long sysUserID) throws Exception {
		// The key is drawn first and set on obj, taking parameter 1 so setValues starts at 2.
		long id = getTableNextID(conn, "INVOICEJOBBUSINESSUNIT");
		obj.setID(id);
		stmt.setLong(1, id);
		setValues(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, InvoiceJobBusinessUnit obj, long sysUserID) throws Exception {
		// setValues fills 1 to 7 and returns 8, the position of the WHERE key; no updated row
		// raises NO_DATA_FOUND.
		int idx = setValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Both references must be set, since getInvoiceJob and getBusinessUnit are dereferenced
	 * without a null check and a missing one throws NullPointerException before anything runs. The
	 * last two values are the acting user and the current time.
	 */
	private static int setValues(PreparedStatement stmt, int idx, InvoiceJobBusinessUnit obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getInvoiceJob().getID());
		stmt.setLong(idx++, obj.getBusinessUnit().getID());
		stmt.setString(idx++, obj.getEmailAddress());
		// Flags are stored as Y or N and read back as true only for Y.
		stmt.setString(idx++, obj.isSimulationRun() ? "Y" : "N");
		stmt.setString(idx++, obj.isGenerationRun() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, InvoiceJobBusinessUnit obj) throws Exception {
		// Only the result set is closed here because the statement belongs to the caller; an
		// unknown ID raises NO_DATA_FOUND.
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readJobBusinessUnit(rs, obj);
		}
		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Both foreign keys are read with plain getLong, so a NULL would come back as an object with
	 * ID 0 rather than null.
	 */
	private static void readJobBusinessUnit(ResultSet rs, InvoiceJobBusinessUnit obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setInvoiceJob(new InvoiceJob(rs.getLong(2)));
		obj.setBusinessUnit(new BusinessUnit(rs.getLong(3)));
		obj.setEmailAddress(rs.getString(4));
		obj.setSimulationRun("Y".equals(rs.getString(5)));
		obj.setGenerationRun("Y".equals(rs.getString(6)));
		obj.setSystemUserID(rs.getLong(7));
		obj.setTimestamp(rs.getTimestamp(8));
	}

	/**
	 * Loads the business unit (with its plant).
	 */
	@Override
	public void loadDetails(Transaction trans, InvoiceJobBusinessUnit obj) throws ServerArchipelException {
		pdBusinessUnit.loadInfo(trans, obj.getBusinessUnit());
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// invoiceJob is the property PDInvoiceJob.loadDetails selects by; businessUnit is the only
		// other one recognised, and any other name returns null.
		if ("invoiceJob".equals(property)) {
			return "INVOICEJOB_ID";
		}
		if ("businessUnit".equals(property)) {
			return "BUSINESSUNIT_ID";
		}
		return null;
	}

	/**
	 * The job business units that match, each with its business unit loaded.
	 */
	@Override
	public ArrayList<InvoiceJobBusinessUnit> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<InvoiceJobBusinessUnit> result = new ArrayList<InvoiceJobBusinessUnit>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from INVOICEJOBBUSINESSUNIT";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by INVOICEJOBBUSINESSUNIT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceJobBusinessUnit ijbu = new InvoiceJobBusinessUnit();
				readJobBusinessUnit(rs, ijbu);
				result.add(ijbu);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// Details are loaded only after the cursor and statement are closed, so each loadInfo
		// query runs with none of this method's resources open; this costs one further query per
		// row.
		for (Iterator<InvoiceJobBusinessUnit> it = result.iterator(); it.hasNext();) {
			loadDetails(trans, it.next());
		}
		return result;
	}
}
