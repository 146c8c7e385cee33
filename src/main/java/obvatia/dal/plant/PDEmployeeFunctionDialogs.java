/*
 * Maintains which dialogs each employee function may open: one EMPLOYEEFUNCTIONDIALOGS row per
 * function and dialog, with ALLOWED stored as Y or N. Rows are keyed by the pair of function ID
 * and dialog ID, so create, store and loadInfo bind both instead of a single ID.
 * fillDialogsPerEmployeeFunctionTable adds a not-allowed row for each dialog a function lacks.
 * getDialogsForNewEmployeeFunction lists all dialogs with the function's setting where one exists.
 * Query results go through newRow, which turns ALLOWED into a boolean.
 */
package obvatia.dal.plant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeFunctionDialogs;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDEmployeeFunctionDialogs extends PersistenceDelegate<EmployeeFunctionDialogs> implements IPDEmployeeFunctionDialogs {

	/**
	 * Joins DIALOGS for code and description; the trailing space lets criteria follow with and.
	 */
	private static final String SELECT = "select EFD.EMPLOYEEFUNCTION_ID, D.DIALOG_ID, D.CODE, D.DESCRIPTION, EFD.ALLOWED "
			+ "from EMPLOYEEFUNCTIONDIALOGS EFD, DIALOGS D where EFD.DIALOG_ID = D.DIALOG_ID ";

	/**
	 * An insert-select that adds an ALLOWED = 'N' row for each dialog not yet linked to the
	 * function. Repeated runs add only the dialogs still missing, so existing settings are kept.
	 */
	private static final String FILL = "insert into EMPLOYEEFUNCTIONDIALOGS (EMPLOYEEFUNCTION_ID, DIALOG_ID, ALLOWED, SYSTEMUSER_ID, TIMESTAMP) "
			+ "select ?, D.DIALOG_ID, 'N', ?, ? from DIALOGS D where not exists (select 1 from EMPLOYEEFUNCTIONDIALOGS EFD "
			+ "where EFD.EMPLOYEEFUNCTION_ID = ? and EFD.DIALOG_ID = D.DIALOG_ID)";

	/**
	 * The left outer join keeps every dialog. ALLOWED is null where the function has no row, and
	 * newRow reads that as not allowed.
	 */
	private static final String FOR_NEW = "select D.DIALOG_ID, D.CODE, D.DESCRIPTION, EFD.ALLOWED from DIALOGS D "
			+ "left outer join EMPLOYEEFUNCTIONDIALOGS EFD on EFD.DIALOG_ID = D.DIALOG_ID and EFD.EMPLOYEEFUNCTION_ID = ? "
			+ "order by D.CODE";

	public PDEmployeeFunctionDialogs() {
		TABLENAME = "EMPLOYEEFUNCTIONDIALOGS";
		// Positions in CREATE, LOAD and STORE are the ones bound by create, loadInfo and store
		// below.
		CREATE = "insert into EMPLOYEEFUNCTIONDIALOGS (EMPLOYEEFUNCTION_ID, DIALOG_ID, ALLOWED, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)";
		LOAD = "select ALLOWED, SYSTEMUSER_ID, TIMESTAMP from EMPLOYEEFUNCTIONDIALOGS where EMPLOYEEFUNCTION_ID = ? and DIALOG_ID = ?";
		STORE = "update EMPLOYEEFUNCTIONDIALOGS set ALLOWED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMPLOYEEFUNCTION_ID = ? and DIALOG_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, EmployeeFunctionDialogs obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getEmployeeFunction().getID());
		stmt.setLong(2, obj.getDialogs().getID());
		// The boolean is written as Y or N, the form that loadInfo and newRow read back with
		// "Y".equals.
		stmt.setString(3, obj.isAllowed() ? "Y" : "N");
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
		stmt.executeUpdate();
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		// No ID is generated by this insert; the result is the ID obj already carries.
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, EmployeeFunctionDialogs obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setString(1, obj.isAllowed() ? "Y" : "N");
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, now);
		stmt.setLong(4, obj.getEmployeeFunction().getID());
		stmt.setLong(5, obj.getDialogs().getID());
		// Zero rows means the function and dialog pair has no row. User and timestamp on obj then
		// stay unchanged.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, EmployeeFunctionDialogs obj) throws Exception {
		stmt.setLong(1, obj.getEmployeeFunction().getID());
		stmt.setLong(2, obj.getDialogs().getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Any value other than Y, including null, becomes false.
			obj.setAllowed("Y".equals(rs.getString(1)));
			obj.setSystemUserID(rs.getLong(2));
			obj.setTimestamp(rs.getTimestamp(3));
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Property names map to columns under alias EFD; any other name gives null.
		if (property.equals("employeeFunction")) {
			return "EFD.EMPLOYEEFUNCTION_ID";
		} else if (property.equals("dialogs")) {
			return "EFD.DIALOG_ID";
		} else if (property.equals("allowed")) {
			return "EFD.ALLOWED";
		}
		return null;
	}

	@Override
	public ArrayList<EmployeeFunctionDialogs> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<EmployeeFunctionDialogs> list = new ArrayList<EmployeeFunctionDialogs>();
		String sqlWhere = getSQLWhere(sc);
		String sql = SELECT + (sqlWhere != null ? "and " + sqlWhere : "") + " order by D.CODE";
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Columns 1 to 5 follow the SELECT list, in newRow's argument order.
					list.add(newRow(rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getString(4), rs.getString(5)));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	@Override
	public void fillDialogsPerEmployeeFunctionTable(Transaction trans, long employeeFunctionID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(FILL)) {
			stmt.setLong(1, employeeFunctionID);
			// The user comes from the session rather than from the caller, and one timestamp
			// covers every inserted row.
			stmt.setLong(2, getSession().getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			// Position 4 repeats the function ID for the not exists check.
			stmt.setLong(4, employeeFunctionID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public ArrayList<EmployeeFunctionDialogs> getDialogsForNewEmployeeFunction(Transaction trans, long employeeFunctionID)
			throws ServerArchipelException {
		ArrayList<EmployeeFunctionDialogs> list = new ArrayList<EmployeeFunctionDialogs>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(FOR_NEW)) {
			stmt.setLong(1, employeeFunctionID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// The function ID comes from the argument because FOR_NEW does not select it.
					// Dialogs without a link row get allowed false.
					list.add(newRow(employeeFunctionID, rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4)));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	/**
	 * Builds a row with bare EmployeeFunction and Dialogs objects; only the dialog also gets code
	 * and description.
	 */
	private EmployeeFunctionDialogs newRow(long employeeFunctionID, long dialogID, String code, String description, String allowed) {
		EmployeeFunctionDialogs efd = new EmployeeFunctionDialogs();
		efd.setEmployeeFunction(new EmployeeFunction(employeeFunctionID));
		Dialogs dialogs = new Dialogs(dialogID);
		dialogs.setCode(code);
		dialogs.setDescription(description);
		efd.setDialogs(dialogs);
		efd.setAllowed("Y".equals(allowed));
		return efd;
	}
}
