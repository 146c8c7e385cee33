/*
 * Persists WEBMENUDIALOG rows, each placing one dialog at a position within a web menu group.
 * Their multilingual descriptions live in WEBMENUDIALOG_DESC and are handled by pdDescr. Reads
 * join DIALOGS, so each loaded Dialogs object already carries its code and description. create,
 * store and loadInfo work on a given statement built from the inherited SQL strings. Descriptions
 * are written after the main row and read after it.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

@Repository
public class PDWebMenuDialog extends PersistenceDelegate<WebMenuDialog> implements IPDWebMenuDialog {

	/**
	 * The left outer join keeps menu entries whose dialog_id is NULL. Columns 9 and 10 then come
	 * back NULL.
	 */
	private static final String SELECT_DIALOGS = "select wmd.webmenudialog_id, wmd.webmenugroup_id, wmd.dialog_id, wmd.sequencenumber, wmd.active, wmd.bianalysis, "
			+ "wmd.systemuser_id, wmd.timestamp, d.code, d.endescription from WEBMENUDIALOG wmd left outer join DIALOGS d on d.dialog_id = wmd.dialog_id ";

	private final DescriptionObjectPDHelper pdDescr = new DescriptionObjectPDHelper("WEBMENUDIALOG_DESC");

	public PDWebMenuDialog() {
		super();
		CREATE = "insert into WEBMENUDIALOG (webmenudialog_id, webmenugroup_id, dialog_id, sequencenumber, active, bianalysis, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?, ?, ?)";
		LOAD = SELECT_DIALOGS + "where wmd.webmenudialog_id = ? ";
		STORE = "update WEBMENUDIALOG set webmenugroup_id = ?, dialog_id = ?, sequencenumber = ?, active = ?, bianalysis = ?, systemuser_id = ?, timestamp = ? where webmenudialog_id = ? ";
		REMOVE = "delete from WEBMENUDIALOG where webmenudialog_id = ? ";
	}

	/**
	 * Binds the seven non-ID columns starting at idx and returns the next free index. create
	 * starts at 2 after the ID. store starts at 1 and puts the ID at the returned index 8. The
	 * group must be non-null here, since no null check is made. The timestamp is taken here and is
	 * not copied back to the object.
	 */
	private int bindFields(PreparedStatement stmt, int idx, WebMenuDialog obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getWebMenuGroup().getID());
		if (obj.getDialog() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, obj.getDialog().getID());
		}
		stmt.setLong(idx++, obj.getSequenceNumber());
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		stmt.setString(idx++, obj.getBiAnalysis());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public long create(Connection con, PreparedStatement stmt, WebMenuDialog obj, long sysUserID) throws Exception {
		long id = getTableNextID(con, "WEBMENUDIALOG");
		// The ID is set on the object before the insert, so it stays set even if execute fails.
		obj.setID(id);
		stmt.setLong(1, id);
		bindFields(stmt, 2, obj, sysUserID);
		stmt.execute();
		// Descriptions are keyed by the new ID, so they can only be written after that ID exists.
		pdDescr.storeDescriptions(con, id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(Connection con, PreparedStatement stmt, WebMenuDialog obj, long sysUserID) throws Exception {
		int idx = bindFields(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(con, obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(Connection con, PreparedStatement stmt, WebMenuDialog obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// fill starts at column 2. The ID needs no reading because the object already holds
			// the ID that was queried.
			fill(rs, obj);
			obj.setAllDescriptions(pdDescr.loadDescriptions(con, obj.getID()));
		} finally {
			rs.close();
		}
	}

	private void fill(ResultSet rs, WebMenuDialog obj) throws SQLException {
		obj.setWebMenuGroup(new WebMenuGroup(rs.getLong(2)));
		long dialogID = rs.getLong(3);
		// wasNull distinguishes a NULL dialog_id from 0. Only a real dialog gets the joined code
		// and description.
		if (rs.wasNull()) {
			obj.setDialog(null);
		} else {
			Dialogs d = new Dialogs(dialogID);
			d.setCode(rs.getString(9));
			d.setDescription(rs.getString(10));
			obj.setDialog(d);
		}
		obj.setSequenceNumber(rs.getInt(4));
		// Any stored value other than "Y", including NULL, reads as inactive.
		obj.setActive("Y".equals(rs.getString(5)));
		obj.setBiAnalysis(rs.getString(6));
		obj.setSystemUserID(rs.getLong(7));
		obj.setTimestamp(rs.getTimestamp(8));
	}

	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// The selection criteria are ignored, and -1 asks getAllForWebMenuGroup for every group.
		return getAllForWebMenuGroup(trans, -1);
	}

	@Override
	public ArrayList<WebMenuDialog> getAllForWebMenuGroup(Transaction trans, long webMenuGroupID) throws ServerArchipelException {
		ArrayList<WebMenuDialog> al = new ArrayList<WebMenuDialog>();
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With -1, rows are ordered by group and then by sequence number. Otherwise only that
			// group is read, ordered by sequence.
			if (webMenuGroupID == -1) {
				stmt = con.prepareStatement(SELECT_DIALOGS + "order by wmd.webmenugroup_id, wmd.sequencenumber");
			} else {
				stmt = con.prepareStatement(SELECT_DIALOGS + "where wmd.webmenugroup_id = ? order by wmd.sequencenumber");
				stmt.setLong(1, webMenuGroupID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebMenuDialog wmd = new WebMenuDialog(rs.getLong(1));
				fill(rs, wmd);
				// Descriptions are loaded once per row, so n dialogs cost n further queries on the
				// same connection.
				wmd.setAllDescriptions(pdDescr.loadDescriptions(con, wmd.getID()));
				al.add(wmd);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	@Override
	public int setInactiveWebMenuDialogs(Transaction trans) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			// Deactivates active menu entries whose linked dialog is inactive, and returns how
			// many rows changed. Entries with a NULL dialog_id match no DIALOGS row, so they stay
			// active.
			stmt = con.prepareStatement("update WEBMENUDIALOG set active = 'N', systemuser_id = ?, timestamp = ? "
					+ "where active = 'Y' and exists (select 1 from DIALOGS d where d.dialog_id = WEBMENUDIALOG.dialog_id and d.active = 'N')");
			stmt.setLong(1, trans.getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
}
