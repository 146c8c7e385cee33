/*
 * Persists WEBMENUGROUP rows, with their descriptions in WEBMENUGROUP_DESC through pdDescr. It
 * also coordinates the menu dialogs of a group through pdWebMenuDialog. getWebMenuGroup loads a
 * group and attaches its dialogs, each pointing back to that same group instance.
 * updateWebMenuGroup saves a group and then creates or updates each of its dialogs in list order.
 * updateAllWebMenuGroupsSequences renumbers all groups in the order given.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

@Repository
public class PDWebMenuGroup extends PersistenceDelegate<WebMenuGroup> implements IPDWebMenuGroup {

	private static final String SELECT_GROUPS = "select webmenugroup_id, sequencenumber, active, factorydescription, remark, systemuser_id, timestamp from WEBMENUGROUP ";

	private IPDWebMenuDialog pdWebMenuDialog;
	private final DescriptionObjectPDHelper pdDescr = new DescriptionObjectPDHelper("WEBMENUGROUP_DESC");

	public PDWebMenuGroup() {
		super();
		CREATE = "insert into WEBMENUGROUP (webmenugroup_id, sequencenumber, active, factorydescription, remark, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?, ?)";
		LOAD = SELECT_GROUPS + "where webmenugroup_id = ? ";
		STORE = "update WEBMENUGROUP set sequencenumber = ?, active = ?, factorydescription = ?, remark = ?, systemuser_id = ?, timestamp = ? where webmenugroup_id = ? ";
		REMOVE = "delete from WEBMENUGROUP where webmenugroup_id = ? ";
	}

	/**
	 * Binds the six non-ID columns from idx and returns the next index. create starts at 2 after
	 * the ID. store starts at 1 and puts the ID at the returned index 7.
	 */
	private int bindFields(PreparedStatement stmt, int idx, WebMenuGroup obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getSequenceNumber());
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		stmt.setString(idx++, obj.getFactoryDescription());
		stmt.setString(idx++, obj.getRemark());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public long create(Connection con, PreparedStatement stmt, WebMenuGroup obj, long sysUserID) throws Exception {
		long id = getTableNextID(con, "WEBMENUGROUP");
		// The ID is assigned before the insert runs. Descriptions are stored after the insert
		// under that ID.
		obj.setID(id);
		stmt.setLong(1, id);
		bindFields(stmt, 2, obj, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(con, id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(Connection con, PreparedStatement stmt, WebMenuGroup obj, long sysUserID) throws Exception {
		int idx = bindFields(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// If no row has this ID, nothing is updated, and that is raised as NO_DATA_FOUND before
		// any description is written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(con, obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(Connection con, PreparedStatement stmt, WebMenuGroup obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			fill(rs, obj);
			obj.setAllDescriptions(pdDescr.loadDescriptions(con, obj.getID()));
		} finally {
			rs.close();
		}
	}

	/**
	 * Column 1, the ID, is skipped because the caller has already put it on the object. Active
	 * reads true only for "Y".
	 */
	private void fill(ResultSet rs, WebMenuGroup obj) throws SQLException {
		obj.setSequenceNumber(rs.getInt(2));
		obj.setActive("Y".equals(rs.getString(3)));
		obj.setFactoryDescription(rs.getString(4));
		obj.setRemark(rs.getString(5));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WebMenuGroup> al = new ArrayList<WebMenuGroup>();
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(SELECT_GROUPS + "order by sequencenumber");
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebMenuGroup wmg = new WebMenuGroup(rs.getLong(1));
				fill(rs, wmg);
				wmg.setAllDescriptions(pdDescr.loadDescriptions(con, wmg.getID()));
				al.add(wmg);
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
	public WebMenuGroup getWebMenuGroup(Transaction trans, long webMenuGroupID) throws ServerArchipelException {
		WebMenuGroup wmg = new WebMenuGroup(webMenuGroupID);
		loadInfo(trans, wmg);
		// Every dialog gets this same group instance, replacing the ID-only WebMenuGroup that the
		// dialog read created.
		ArrayList<WebMenuDialog> dialogs = pdWebMenuDialog.getAllForWebMenuGroup(trans, webMenuGroupID);
		for (WebMenuDialog wmd : dialogs) {
			wmd.setWebMenuGroup(wmg);
		}
		wmg.setAllMenuDialogs(dialogs);
		return wmg;
	}

	@Override
	public void updateWebMenuGroup(Transaction trans, PersistentObject po, boolean updateSequences) throws ServerArchipelException {
		// A single dialog passed in is stored on its own. The group and its other dialogs are left
		// as they are.
		if (po instanceof WebMenuDialog) {
			pdWebMenuDialog.store(trans, (WebMenuDialog) po);
			return;
		}
		WebMenuGroup wmg = (WebMenuGroup) po;
		store(trans, wmg);
		// The group row is already saved at this point. A null dialog list just skips the dialog
		// step.
		if (wmg.getAllMenuDialogs() == null) {
			return;
		}
		int sequence = 1;
		for (Iterator<WebMenuDialog> it = wmg.getAllMenuDialogs().iterator(); it.hasNext();) {
			WebMenuDialog wmd = it.next();
			wmd.setWebMenuGroup(wmg);
			// With updateSequences, dialogs are renumbered from 1 in list order, so a list [d8,
			// d2, d5] gets 1, 2 and 3. Otherwise their current numbers are kept.
			if (updateSequences) {
				wmd.setSequenceNumber(sequence++);
			}
			// An ID of 0 or less marks a new dialog, which is created and given its new ID.
			// Dialogs that are absent from the list are not deleted here.
			if (wmd.getID() <= 0) {
				wmd.setID(pdWebMenuDialog.create(trans, wmd));
			} else {
				pdWebMenuDialog.store(trans, wmd);
			}
		}
	}

	@Override
	public void updateAllWebMenuGroupsSequences(Transaction trans, ArrayList all) throws ServerArchipelException {
		if (all == null) {
			return;
		}
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			// One prepared update is reused for every group. Groups are numbered 1 to n in list
			// order, and the number is also set on each object.
			stmt = con.prepareStatement("update WEBMENUGROUP set sequencenumber = ?, systemuser_id = ?, timestamp = ? where webmenugroup_id = ? ");
			int sequence = 1;
			for (Iterator it = all.iterator(); it.hasNext();) {
				WebMenuGroup wmg = (WebMenuGroup) it.next();
				wmg.setSequenceNumber(sequence++);
				stmt.setLong(1, wmg.getSequenceNumber());
				stmt.setLong(2, trans.getSysUserID());
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(4, wmg.getID());
				// A group ID with no row raises NO_DATA_FOUND, and that goes to the exception
				// handler.
				if (stmt.executeUpdate() == 0) {
					throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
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
