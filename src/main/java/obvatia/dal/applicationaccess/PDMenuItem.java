/*
 * Stores menu items in MENUITEM with their descriptions, and each user group's visible and
 * read-only rights for an item in ACCESSRIGHTSPERUSERGROUP. create, store and loadInfo bind the
 * inherited templates; each item points at a dialog and a menu group. readItems builds items
 * joined with their dialog's code and description, using default rights. getMenuItemsPerUserGroup
 * overlays the stored rights, and updateMenuItemsPerUserGroup writes them back according to
 * dbUserFlag. The session-based listing and the read-only check build on the same queries, and
 * PDMenuGroup reaches the per-group and per-user-group methods through its IPDMenuItem delegate.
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

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

@Repository
public class PDMenuItem extends PersistenceDelegate<MenuItem> implements IPDMenuItem {

	/**
	 * The left outer join keeps items whose dialog_id has no DIALOGS row; for those items the code
	 * and description read as null. Callers append "where" or "order by" against the alias mi.
	 */
	private static final String SELECT_ITEMS = "select mi.menuitem_id, mi.sequence, mi.systemuser_id, mi.timestamp, mi.dialog_id, d.code, d.endescription "
			+ "from MENUITEM mi left outer join DIALOGS d on d.dialog_id = mi.dialog_id ";
	private static final String LOAD_RIGHTS = "select visible, readonly from ACCESSRIGHTSPERUSERGROUP where usergroup_id = ? and menuitem_id = ? ";
	private static final String CREATE_RIGHTS = "insert into ACCESSRIGHTSPERUSERGROUP (menuitem_id, usergroup_id, visible, readonly, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?)";
	private static final String STORE_RIGHTS = "update ACCESSRIGHTSPERUSERGROUP set visible = ?, readonly = ?, systemuser_id = ?, timestamp = ? where usergroup_id = ? and menuitem_id = ? ";
	private static final String REMOVE_RIGHTS = "delete from ACCESSRIGHTSPERUSERGROUP where usergroup_id = ? and menuitem_id = ? ";

	/**
	 * Descriptions live under MENUITEM_DESC, keyed by the item's ID.
	 */
	private final DescriptionObjectPDHelper pdDescr = new DescriptionObjectPDHelper("MENUITEM_DESC");

	public PDMenuItem() {
		super();
		CREATE = "insert into MENUITEM (menuitem_id, dialog_id, menugroup_id, sequence, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?)";
		LOAD = "select menuitem_id, dialog_id, menugroup_id, sequence, systemuser_id, timestamp from MENUITEM where menuitem_id = ? ";
		STORE = "update MENUITEM set dialog_id = ?, menugroup_id = ?, sequence = ?, systemuser_id = ?, timestamp = ? where menuitem_id = ? ";
		REMOVE = "delete from MENUITEM where menuitem_id = ? ";
	}

	@Override
	public long create(Connection con, PreparedStatement stmt, MenuItem obj, long sysUserID) throws Exception {
		long id = getTableNextID(con, "MENUITEM");
		obj.setID(id);
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getDialogs().getID());
		stmt.setLong(3, obj.getMenuGroup().getID());
		stmt.setLong(4, obj.getSequenceNumber());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		pdDescr.storeDescriptions(con, id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(Connection con, PreparedStatement stmt, MenuItem obj, long sysUserID) throws Exception {
		stmt.setLong(1, obj.getDialogs().getID());
		stmt.setLong(2, obj.getMenuGroup().getID());
		stmt.setLong(3, obj.getSequenceNumber());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(con, obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(Connection con, PreparedStatement stmt, MenuItem obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setDialogs(new Dialogs(rs.getLong(2)));
			obj.setMenuGroup(new MenuGroup(rs.getLong(3)));
			obj.setSequenceNumber(rs.getInt(4));
			obj.setSystemUserID(rs.getLong(5));
			obj.setTimestamp(rs.getTimestamp(6));
			// Flag U marks the item as existing, so PDMenuGroup.storeMenuItems would store it
			// rather than create it.
			obj.setDbFlag('U');
			obj.setAllDescriptions(pdDescr.loadDescriptions(con, obj.getID()));
		} finally {
			rs.close();
		}
	}

	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		return readItems(trans, SELECT_ITEMS + "order by mi.menugroup_id, mi.sequence");
	}

	@Override
	public ArrayList getAllForMenuGroup(Transaction trans, long menuGroupID) throws ServerArchipelException {
		return readItems(trans, SELECT_ITEMS + "where mi.menugroup_id = ? order by mi.sequence", menuGroupID);
	}

	/**
	 * Each row becomes an item with its dialog filled from the join, dbFlag U, dbUserFlag X and
	 * visible true; read-only is not set here. Descriptions cost one extra query per item.
	 */
	private ArrayList readItems(Transaction trans, String sql, long... params) throws ServerArchipelException {
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setLong(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MenuItem mi = new MenuItem(rs.getLong(1));
				mi.setSequenceNumber(rs.getInt(2));
				mi.setSystemUserID(rs.getLong(3));
				mi.setTimestamp(rs.getTimestamp(4));
				Dialogs d = new Dialogs(rs.getLong(5));
				d.setCode(rs.getString(6));
				d.setDescription(rs.getString(7));
				mi.setDialogs(d);
				mi.setDbFlag('U');
				mi.setDbUserFlag('X');
				mi.setVisible(true);
				mi.setAllDescriptions(pdDescr.loadDescriptions(con, mi.getID()));
				items.add(mi);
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
		return items;
	}

	@Override
	public ArrayList getMenuItemsPerUserGroup(Transaction trans, long userGroupID, ArrayList menuItems) throws ServerArchipelException {
		if (menuItems == null) {
			return menuItems;
		}
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(LOAD_RIGHTS);
			for (Iterator it = menuItems.iterator(); it.hasNext();) {
				MenuItem mi = (MenuItem) it.next();
				stmt.setLong(1, userGroupID);
				stmt.setLong(2, mi.getID());
				ResultSet rs = stmt.executeQuery();
				try {
					if (rs.next()) {
						mi.setVisible("Y".equals(rs.getString(1)));
						mi.setReadOnly("Y".equals(rs.getString(2)));
						mi.setDbUserFlag('U');
					} else {
						mi.setVisible(true);
						mi.setReadOnly(false);
						mi.setDbUserFlag('X');
					}
				} finally {
					rs.close();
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
		return menuItems;
	}

	@Override
	public ArrayList updateMenuItemsPerUserGroup(Transaction trans, long userGroupID, ArrayList menuItems) throws ServerArchipelException {
		if (menuItems == null) {
			return menuItems;
		}
		for (Iterator it = menuItems.iterator(); it.hasNext();) {
			MenuItem mi = (MenuItem) it.next();
			switch (mi.getDbUserFlag()) {
			case 'D':
				executeRights(trans, REMOVE_RIGHTS, userGroupID, mi);
				mi.setDbUserFlag('X');
				break;
			case 'I':
				executeRights(trans, CREATE_RIGHTS, userGroupID, mi);
				mi.setDbUserFlag('U');
				break;
			case 'U':
				executeRights(trans, STORE_RIGHTS, userGroupID, mi);
				break;
			default:
			}
		}
		return menuItems;
	}

	/**
	 * Picks the parameter order by comparing sql to the constants by reference, so only the
	 * constant objects themselves match; any other text is bound as REMOVE_RIGHTS. Each successful
	 * call commits. Zero affected rows becomes NO_DATA_FOUND and, like any failure, rolls the
	 * transaction back.
	 */
	private void executeRights(Transaction trans, String sql, long userGroupID, MenuItem mi) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			Timestamp now = new Timestamp(System.currentTimeMillis());
			if (sql == CREATE_RIGHTS) {
				stmt.setLong(1, mi.getID());
				stmt.setLong(2, userGroupID);
				stmt.setString(3, mi.isVisible() ? "Y" : "N");
				stmt.setString(4, mi.isReadOnly() ? "Y" : "N");
				stmt.setLong(5, trans.getSysUserID());
				stmt.setTimestamp(6, now);
			} else if (sql == STORE_RIGHTS) {
				stmt.setString(1, mi.isVisible() ? "Y" : "N");
				stmt.setString(2, mi.isReadOnly() ? "Y" : "N");
				stmt.setLong(3, trans.getSysUserID());
				stmt.setTimestamp(4, now);
				stmt.setLong(5, userGroupID);
				stmt.setLong(6, mi.getID());
			} else {
				stmt.setLong(1, userGroupID);
				stmt.setLong(2, mi.getID());
			}
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			trans.commit();
		} catch (Exception e) {
			trans.rollback();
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

	@Override
	public ArrayList getCollectionPerSystemUser() throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			long userGroupID = getSession().getSysUserProfile().getUserGroup().getID();
			long plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
			ArrayList items = readItems(trans, SELECT_ITEMS
					+ "where exists (select 1 from MENUGROUP mg, MENUSPERUSERGROUP mu, MENU m where mg.menugroup_id = mi.menugroup_id "
					+ "and mu.menu_id = mg.menu_id and m.menu_id = mg.menu_id and m.plant_id = ? and mu.usergroup_id = ?) "
					+ "order by mi.menugroup_id, mi.sequence", plantID, userGroupID);
			getMenuItemsPerUserGroup(trans, userGroupID, items);
			for (Iterator it = items.iterator(); it.hasNext();) {
				if (!((MenuItem) it.next()).isVisible()) {
					it.remove();
				}
			}
			return items;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public boolean isMenuItemReadOnly(Transaction trans, long userGroupID, Long menuItemID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(LOAD_RIGHTS);
			stmt.setLong(1, userGroupID);
			stmt.setLong(2, menuItemID.longValue());
			rs = stmt.executeQuery();
			return rs.next() && "Y".equals(rs.getString(2));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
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
	}
}
