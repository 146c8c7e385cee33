package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.Menu;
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
public class PDMenuGroup extends PersistenceDelegate<MenuGroup> implements IPDMenuGroup {

	/**
	 * No where clause, so callers append their own filter and ordering, beginning with "where" or
	 * "order by" against the alias mg.
	 */
	private static final String SELECT_GROUPS = "select mg.menugroup_id, mg.sequence, mg.systemuser_id, mg.timestamp from MENUGROUP mg ";
	private static final String LOAD_USERGROUP = "select visible from MENUGROUPSPERUSERGROUP where usergroup_id = ? and menugroup_id = ? ";
	private static final String CREATE_USERGROUP = "insert into MENUGROUPSPERUSERGROUP (menugroup_id, usergroup_id, visible, systemuser_id, timestamp) values (?, ?, ?, ?, ?)";
	private static final String STORE_USERGROUP = "update MENUGROUPSPERUSERGROUP set visible = ?, systemuser_id = ?, timestamp = ? where usergroup_id = ? and menugroup_id = ? ";
	private static final String REMOVE_USERGROUP = "delete from MENUGROUPSPERUSERGROUP where usergroup_id = ? and menugroup_id = ? ";

	/**
	 * Every path that touches items goes through this delegate: the after-create and after-store
	 * hooks, readGroups, and both per-user-group methods.
	 */
	private IPDMenuItem pdMenuItem;
	/**
	 * Descriptions are kept under MENUGROUP_DESC, keyed by the group's ID.
	 */
	private final DescriptionObjectPDHelper pdDescr = new DescriptionObjectPDHelper("MENUGROUP_DESC");

	public PDMenuGroup() {
		super();
		CREATE = "insert into MENUGROUP (menugroup_id, menu_id, sequence, systemuser_id, timestamp) values (?, ?, ?, ?, ?)";
		LOAD = "select menugroup_id, menu_id, sequence, systemuser_id, timestamp from MENUGROUP where menugroup_id = ? ";
		STORE = "update MENUGROUP set menu_id = ?, sequence = ?, systemuser_id = ?, timestamp = ? where menugroup_id = ? ";
		REMOVE = "delete from MENUGROUP where menugroup_id = ? ";
	}

	@Override
	public long create(Connection con, PreparedStatement stmt, MenuGroup obj, long sysUserID) throws Exception {
		long id = getTableNextID(con, "MENUGROUP");
		obj.setID(id);
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getMenu().getID());
		stmt.setLong(3, obj.getSequenceNumber());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		pdDescr.storeDescriptions(con, id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	/**
	 * Runs once the group row exists, so items created here can refer to its ID.
	 */
	@Override
	protected void actionsAfterCreatePO(Transaction trans, MenuGroup obj) throws ServerArchipelException {
		storeMenuItems(trans, obj);
	}

	@Override
	public void store(Connection con, PreparedStatement stmt, MenuGroup obj, long sysUserID) throws Exception {
		stmt.setLong(1, obj.getMenu().getID());
		stmt.setLong(2, obj.getSequenceNumber());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(con, obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	protected void actionsAfterStorePO(Transaction trans, MenuGroup obj) throws ServerArchipelException {
		storeMenuItems(trans, obj);
	}

	private void storeMenuItems(Transaction trans, MenuGroup menuGroup) throws ServerArchipelException {
		if (menuGroup.getMenuItems() == null) {
			return;
		}
		for (Iterator<MenuItem> it = menuGroup.getMenuItems().iterator(); it.hasNext();) {
			MenuItem mi = it.next();
			mi.setMenuGroup(menuGroup);
			switch (mi.getDbFlag()) {
			case 'D':
				pdMenuItem.remove(trans, mi.getID());
				break;
			case 'I':
				pdMenuItem.create(trans, mi);
				break;
			case 'U':
				pdMenuItem.store(trans, mi);
				break;
			default:
			}
		}
	}

	@Override
	public void loadInfo(Connection con, PreparedStatement stmt, MenuGroup obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setMenu(new Menu(rs.getLong(2)));
			obj.setSequenceNumber(rs.getInt(3));
			obj.setSystemUserID(rs.getLong(4));
			obj.setTimestamp(rs.getTimestamp(5));
			// Marks the loaded group as existing, so a later save through this delegate updates it
			// instead of inserting it.
			obj.setDbFlag('U');
			obj.setAllDescriptions(pdDescr.loadDescriptions(con, obj.getID()));
		} finally {
			rs.close();
		}
	}

	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		return readGroups(trans, SELECT_GROUPS + "order by mg.menu_id, mg.sequence");
	}

	@Override
	public ArrayList getAllForMenu(Transaction trans, long menuID) throws ServerArchipelException {
		return readGroups(trans, SELECT_GROUPS + "where mg.menu_id = ? order by mg.sequence", menuID);
	}

	/**
	 * Each group starts out visible with dbUserFlag X, meaning no user-group row is known yet;
	 * params are bound as longs in placeholder order. Items are fetched per group only after the
	 * group result set and statement have been closed.
	 */
	private ArrayList readGroups(Transaction trans, String sql, long... params) throws ServerArchipelException {
		ArrayList<MenuGroup> groups = new ArrayList<MenuGroup>();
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
				MenuGroup mg = new MenuGroup(rs.getLong(1));
				mg.setSequenceNumber(rs.getInt(2));
				mg.setSystemUserID(rs.getLong(3));
				mg.setTimestamp(rs.getTimestamp(4));
				mg.setDbFlag('U');
				mg.setDbUserFlag('X');
				mg.setVisible(true);
				// One description query per group, run on the same connection while the group
				// result set is still open.
				mg.setAllDescriptions(pdDescr.loadDescriptions(con, mg.getID()));
				groups.add(mg);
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
		for (MenuGroup mg : groups) {
			ArrayList items = pdMenuItem.getAllForMenuGroup(trans, mg.getID());
			for (Iterator it = items.iterator(); it.hasNext();) {
				MenuItem mi = (MenuItem) it.next();
				mi.setMenuGroup(mg);
				mg.setMenuItem(mi);
			}
		}
		return groups;
	}

	@Override
	public ArrayList getMenuGroupsPerUserGroup(Transaction trans, long userGroupID, ArrayList menuGroups) throws ServerArchipelException {
		if (menuGroups == null) {
			return menuGroups;
		}
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(LOAD_USERGROUP);
			for (Iterator it = menuGroups.iterator(); it.hasNext();) {
				MenuGroup mg = (MenuGroup) it.next();
				stmt.setLong(1, userGroupID);
				stmt.setLong(2, mg.getID());
				ResultSet rs = stmt.executeQuery();
				try {
					if (rs.next()) {
						mg.setVisible("Y".equals(rs.getString(1)));
						mg.setDbUserFlag('U');
					} else {
						mg.setVisible(true);
						mg.setDbUserFlag('X');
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
		for (Iterator it = menuGroups.iterator(); it.hasNext();) {
			MenuGroup mg = (MenuGroup) it.next();
			pdMenuItem.getMenuItemsPerUserGroup(trans, userGroupID, mg.getMenuItems());
		}
		return menuGroups;
	}

	@Override
	public ArrayList updateMenuGroupsPerUserGroup(Transaction trans, long userGroupID, ArrayList menuGroups) throws ServerArchipelException {
		if (menuGroups == null) {
			return menuGroups;
		}
		for (Iterator it = menuGroups.iterator(); it.hasNext();) {
			MenuGroup mg = (MenuGroup) it.next();
			switch (mg.getDbUserFlag()) {
			case 'D':
				executeUserGroup(trans, REMOVE_USERGROUP, userGroupID, mg);
				mg.setDbUserFlag('X');
				break;
			case 'I':
				executeUserGroup(trans, CREATE_USERGROUP, userGroupID, mg);
				mg.setDbUserFlag('U');
				break;
			case 'U':
				executeUserGroup(trans, STORE_USERGROUP, userGroupID, mg);
				break;
			default:
			}
			pdMenuItem.updateMenuItemsPerUserGroup(trans, userGroupID, mg.getMenuItems());
		}
		return menuGroups;
	}

	/**
	 * Picks the parameter order by comparing sql to the constants by reference, so only the
	 * constant objects themselves match; any other text is bound as a remove (user group, then
	 * group). Each statement is committed on its own. Zero affected rows is raised as
	 * NO_DATA_FOUND, and like any failure it rolls the transaction back.
	 */
	private void executeUserGroup(Transaction trans, String sql, long userGroupID, MenuGroup mg) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			Timestamp now = new Timestamp(System.currentTimeMillis());
			if (sql == CREATE_USERGROUP) {
				stmt.setLong(1, mg.getID());
				stmt.setLong(2, userGroupID);
				stmt.setString(3, mg.isVisible() ? "Y" : "N");
				stmt.setLong(4, trans.getSysUserID());
				stmt.setTimestamp(5, now);
			} else if (sql == STORE_USERGROUP) {
				stmt.setString(1, mg.isVisible() ? "Y" : "N");
				stmt.setLong(2, trans.getSysUserID());
				stmt.setTimestamp(3, now);
				stmt.setLong(4, userGroupID);
				stmt.setLong(5, mg.getID());
			} else {
				stmt.setLong(1, userGroupID);
				stmt.setLong(2, mg.getID());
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
			ArrayList groups = readGroups(trans, SELECT_GROUPS
					+ "where exists (select 1 from MENUSPERUSERGROUP mu, MENU m where mu.menu_id = mg.menu_id and m.menu_id = mg.menu_id "
					+ "and m.plant_id = ? and mu.usergroup_id = ?) order by mg.menu_id, mg.sequence", plantID, userGroupID);
			getMenuGroupsPerUserGroup(trans, userGroupID, groups);
			for (Iterator it = groups.iterator(); it.hasNext();) {
				if (!((MenuGroup) it.next()).isVisible()) {
					it.remove();
				}
			}
			return groups;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
}
