/*
 * Reads and writes MENU rows with their per-language descriptions, and builds the tree of menus,
 * menu groups and menu items that a user group sees for a plant. Create and store bind the base
 * class statements, save descriptions through the MENU_DESC helper, and then hand the menu's
 * groups to the menu group delegate, which acts on each group's database flag. Tree reads come in
 * two styles. getMenuTree followed by getMenusPerUserGroup marks an already loaded tree with a
 * group's rights through the user flag, while getMenuTreeForUserGroup assembles the filtered tree
 * from one ordered join. updateMenusPerUserGroup writes rights back to MENUSPERUSERGROUP, and the
 * overloads without a transaction open one from the session and release it in finally.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.DialogNotFoundException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring repository. The statements set in the constructor work on MENU, while the per-user-group
 * statements below work on MENUSPERUSERGROUP, keyed by user group and menu.
 */
@Repository
public class PDMenu extends PersistenceDelegate<Menu> implements IPDMenu {

	/**
	 * getMenusPerUserGroup reads these columns by position: column 2 is the menu ID matched
	 * against the tree and column 3 is the Y/N default-menu flag.
	 */
	private final static String LOAD_USERMENU = "select USERGROUP_ID, MENU_ID,DEFAULTMENU, SYSTEMUSER_ID, TIMESTAMP from MENUSPERUSERGROUP where USERGROUP_ID = ? ";
	/**
	 * createMenusPerUserGroup binds the values in this column order, writing the default flag as
	 * "Y" or "N".
	 */
	private final static String CREATE_USERMENU = "insert into MENUSPERUSERGROUP "+
		"( USERGROUP_ID,MENU_ID,DEFAULTMENU,SYSTEMUSER_ID,TIMESTAMP) values ("+getParams(5)+")";
	/**
	 * The first five parameters are the new values and the last two are the key.
	 * storeMenusPerUserGroup binds the same group and menu into both, so only the default flag,
	 * user and timestamp actually change.
	 */
	private final static String STORE_USERMENU = "update MENUSPERUSERGROUP set USERGROUP_ID=?, MENU_ID=?, DEFAULTMENU=?,SYSTEMUSER_ID=?,TIMESTAMP=? "+
			"where USERGROUP_ID=? and MENU_ID=? ";
	/**
	 * Deletes one group-to-menu link; removeMenusPerUserGroup treats zero deleted rows as
	 * NO_DATA_FOUND.
	 */
	private final static String REMOVE_USERMENU = "delete from MENUSPERUSERGROUP where USERGROUP_ID=? and MENU_ID=? ";


	/**
	 * Delegate for menu group persistence. It loads a menu's groups, overlays and updates their
	 * per-user-group rights, and creates, stores or removes groups after a menu is saved.
	 */
	private IPDMenuGroup pdMenuGroup;
	//DescriptionObject pd
	private final DescriptionObjectPDHelper pdDescr = new DescriptionObjectPDHelper("MENU_DESC");

	public PDMenu() {
		super();
		// These base statements must keep the parameter order that store, create and loadInfo
		// bind: ID, sequence, plant, system user, timestamp. STORE takes the ID once more for its
		// where clause.
		REMOVE = "delete from MENU where menu_id = ? ";
		CREATE = "insert into MENU (menu_id, sequence, plant_id, systemuser_id, timestamp) values (?, ?, ?, ?, ?)";
		LOAD = "select menu_id, sequence, plant_id, systemuser_id, timestamp from MENU where menu_id = ? ";
		STORE = "update MENU set menu_id = ?, sequence = ?, plant_id = ?, systemuser_id = ?, timestamp = ?" + 
			"   where menu_id = ? ";
	}

	/**
	 * Both the new ID and the key ID come from the menu, and the current time is stamped as the
	 * timestamp.
	 */
	@Override
	public void store(Connection con, PreparedStatement stmt, Menu obj, long sysUserID) throws Exception {

		Menu menu = (Menu)obj;

		stmt.setLong(1, menu.getID());
		stmt.setLong(2, menu.getSequenceNumber());
		stmt.setLong(3, menu.getPlantID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());

		int rows = stmt.executeUpdate();
		// Zero updated rows means the menu ID no longer exists; the SQLException stops the call
		// before any descriptions are written.
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		// Descriptions are saved on the same connection, only after the MENU row was updated.
		pdDescr.storeDescriptions(con, menu.getID(), sysUserID, menu.getAllDescriptions());
		
	}

	/**
	 * Runs after the base store. The menu's groups are then created, stored or removed according
	 * to their own database flags, so group changes are saved together with their menu.
	 */
	@Override
	protected void actionsAfterStorePO(Transaction trans, Menu obj) throws ServerArchipelException{
		Menu menu = (Menu)obj;
		this.storeMenuGroups(trans,menu.getID(),menu.getMenuGroups());
	}
	
	/**
	 * Reads every row of MENU in database order and fills ID, sequence and plant; groups are left
	 * empty. Errors go to the exception handler, and if the handler returns, the menus read so far
	 * are returned.
	 */
	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria obj) throws ServerArchipelException {
		ArrayList dataArray = new ArrayList();
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "select M.MENU_ID, M.SEQUENCE, M.PLANT_ID " +
				"from MENU M ";
		try {
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			while (rs.next()) {

				Menu menu = new Menu();
				menu.setID(rs.getLong(1));
				menu.setSequenceNumber(rs.getInt(2));
				menu.setPlantID(rs.getLong(3));
				// One extra description query per menu, run on the caller's transaction.
				menu.setAllDescriptions(this.pdDescr.loadDescriptions(trans,menu.getID()));
				dataArray.add(menu);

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
		return dataArray;
	}

	
	/**
	 * Only columns 2 to 5 are read, because the ID is already on the menu and is bound as the key.
	 */
	@Override
	public void loadInfo(Connection con, PreparedStatement stmt, Menu obj) throws Exception {

		Menu menu = (Menu)obj;

		stmt.setLong(1, menu.getID());

		ResultSet rs = stmt.executeQuery();
		if (rs.next()) {

			menu.setSequenceNumber(rs.getInt(2));
			menu.setPlantID(rs.getLong(3));
			menu.setSystemUserID(rs.getLong(4));
			menu.setTimestamp(rs.getTimestamp(5));
			menu.setDbFlag('U');
			menu.setAllDescriptions(this.pdDescr.loadDescriptions(con,menu.getID()));

		} else {
			// A missing row raises NO_DATA_FOUND instead of leaving the menu half filled.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * The new ID comes from getTableNextID for MENU and is set on the menu before the descriptions
	 * are written. That way the descriptions, and the groups saved in actionsAfterCreatePO, use
	 * the new ID, and the returned value is the same ID.
	 */
	@Override
	public long create(Connection con, PreparedStatement stmt, Menu obj, long sysUserID) throws Exception {

		Menu menu = (Menu)obj;

		long id = 0;
		id = getTableNextID(con, "MENU");
		stmt.setLong(1, id);
		obj.setID(id);
		stmt.setLong(2, menu.getSequenceNumber());
		stmt.setLong(3, menu.getPlantID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));

		stmt.execute();

		pdDescr.storeDescriptions(con, menu.getID(), sysUserID, menu.getAllDescriptions());

		return id;
	}

	/**
	 * After the insert, the groups are saved under the new menu ID. storeMenuGroups also sets that
	 * ID as the parent on each group's menu.
	 */
	@Override
	protected void actionsAfterCreatePO(Transaction trans, Menu obj) throws ServerArchipelException{
		Menu menu = (Menu)obj;
		this.storeMenuGroups(trans,menu.getID(),menu.getMenuGroups());
	}
	
	/**
	 * This function return an ArrayList with the menu tree for a
	 * given user group that is connected with the given plant
	 * @param userGroupID the user group ID
	 * @param plantID the plant ID
	 * @return an array with the menu tree for this user group
	 */
	public ArrayList getCollectionPerSystemUser(Transaction trans, long userGroupID,long plantID) throws ServerArchipelException {
		ArrayList dataArray = new ArrayList();
		try {
			// Loads the plant's whole tree with every menu flagged 'X', then overlays the group's
			// rights, which set 'U' on granted menus. The loops below keep only those granted
			// menus.
			dataArray = getMenuTree(trans, plantID);
			dataArray = getMenusPerUserGroup(trans, userGroupID, dataArray);
			//	remove all unused objects from the menu tree
			for (int i = 0; i < dataArray.size(); i++) {
				Menu m = (Menu) dataArray.get(i);
				//	check if the menu is not used
				if ( ((m.getDbUserFlag() != 'U'))) {
					dataArray.remove(i);
					// Stepping the index back after a removal makes the loop check the element
					// that shifted into this slot. For [A, B, C] with B removed at 1, C moves to 1
					// and is visited when the loop increments back to 1.
					i--;
				} else {
					//	delete all used menugroups that are not visible
					ArrayList mgs = m.getMenuGroups();
					for (int j = 0; j < mgs.size(); j++) {
						MenuGroup mg = (MenuGroup) mgs.get(j);
						// A group is dropped only when its user flag is 'U' and it is not visible.
						// Groups with any other flag stay, and their items are still filtered.
						if (mg.getDbUserFlag() == 'U' && !mg.isVisible()) {
							mgs.remove(j);
							j--;
						} else {
							//	delete all used but invisible menuitems
							ArrayList mis = mg.getMenuItems();
							for (int k = 0; k < mis.size(); k++) {
								MenuItem mi = (MenuItem) mis.get(k);
								// Items follow the same rule as groups; the removal changes the
								// list held by the group itself.
								if (mi.getDbUserFlag() == 'U' && !mi.isVisible()) {
									mis.remove(k);
									k--;
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return dataArray;
	}
	/**
	 * Applies the same filtering as the transaction overload. The tree and the rights are read
	 * through the overloads that open and release their own transactions, so two transactions are
	 * used one after the other.
	 */
	@Override
	public ArrayList getCollectionPerSystemUser(long userGroupID,long plantID) throws ServerArchipelException {
		ArrayList dataArray = new ArrayList();
		try {
			dataArray = getMenuTree( plantID);
			dataArray = getMenusPerUserGroup(userGroupID, dataArray);
			//	remove all unused objects from the menu tree
			for (int i = 0; i < dataArray.size(); i++) {
				Menu m = (Menu) dataArray.get(i);
				//	check if the menu is not used
				if ( ((m.getDbUserFlag() != 'U'))) {
					dataArray.remove(i);
					i--;
				} else {
					//	delete all used menugroups that are not visible
					ArrayList mgs = m.getMenuGroups();
					for (int j = 0; j < mgs.size(); j++) {
						MenuGroup mg = (MenuGroup) mgs.get(j);
						if (mg.getDbUserFlag() == 'U' && !mg.isVisible()) {
							mgs.remove(j);
							j--;
						} else {
							//	delete all used but invisible menuitems
							ArrayList mis = mg.getMenuItems();
							for (int k = 0; k < mis.size(); k++) {
								MenuItem mi = (MenuItem) mis.get(k);
								if (mi.getDbUserFlag() == 'U' && !mi.isVisible()) {
									mis.remove(k);
									k--;
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return dataArray;
	}

	/**
	 * Opens a transaction for the session and builds the tree through the transaction overload.
	 * The transaction is released in finally whether or not the build threw.
	 */
	@Override
	public ArrayList getMenuTree(long plantID) throws ServerArchipelException{
		Transaction trans = null;
		ArrayList dataArray = new ArrayList();
		try {
			trans = TransactionManager.getInstance().getTransaction(this.getSession());
			dataArray = this.getMenuTree(trans, plantID);
		} catch (ServerArchipelException ex) {
			throw ex;
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return dataArray;
	}
	
	/**
	 * Menus come ordered by sequence. Each starts as an existing row ('U') with user flag 'X',
	 * invisible and not default, and getMenusPerUserGroup later changes these flags for a specific
	 * group.
	 */
	public ArrayList getMenuTree(Transaction trans, long plantID) throws ServerArchipelException {
		ArrayList dataArray = new ArrayList();
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "select M.MENU_ID, M.SEQUENCE, M.PLANT_ID " +
				"from MENU M where plant_id = ? order by M.SEQUENCE";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// get the menu information
				Menu menu = new Menu();
				menu.setID(rs.getLong(1));
				menu.setSequenceNumber(rs.getInt(2));
				menu.setPlantID(rs.getLong(3));
				menu.setDbFlag('U');
				menu.setDbUserFlag('X');// not used yet
				menu.setVisible(false);
				menu.setDefaultMenu(false);
				menu.setAllDescriptions(this.pdDescr.loadDescriptions(trans,menu.getID()));
				dataArray.add(menu);
				// add all the menu's menugroups
				ArrayList l = this.pdMenuGroup.getAllForMenu(trans,menu.getID());
				Iterator it = l.iterator();
				while (it.hasNext()) {
					MenuGroup mg = (MenuGroup) it.next();
					mg.setMenu(menu);
					menu.setMenuGroup(mg);
				}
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
		return dataArray;
	}

	/**
	 * Transaction wrapper for the overload below; the transaction is released even when that call
	 * throws.
	 */
	@Override
	public ArrayList<Menu> getMenuTreeForUserGroup(long userGroupID, long plantID) throws ServerArchipelException{
		Transaction trans = null;
		ArrayList<Menu> dataArray = new ArrayList<Menu>();
		try {
			trans = TransactionManager.getInstance().getTransaction(this.getSession());
			dataArray = this.getMenuTreeForUserGroup(trans, userGroupID, plantID);
		} catch (ServerArchipelException ex) {
			throw ex;
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return dataArray;
	}

	/**
	 * getMenuTreeForUserGroup
	 * builds the whole menu tree with a single query to reduce database roundtrips
	 * 
	 * @param userGroupID the userGroupID to retrieve menu's from, -999 for all menu's
	 * @param plantID the plantID for which is retrieved
	 * @return an array with the menu tree for this user group
	 * @throws ServerArchipelException
	 */
	public ArrayList<Menu> getMenuTreeForUserGroup(Transaction trans, long userGroupID, long plantID) throws ServerArchipelException{
		
		ArrayList<Menu> menus = new ArrayList<Menu>();

		// menuID -1 means no menu has been started yet, so the first row always differs from it.
		// Menu IDs must be positive, because menuID > 0 decides whether a finished menu is
		// pending.
		long menuID 			= -1;
		Menu menu 				= new Menu();
		long menuGroupID 		= -1;
		MenuGroup menuGroup 	= new MenuGroup();
		MenuItem menuItem		= new MenuItem();
		
		long ID = -1;
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The description language falls back from the session's menu language to its current
		// language, and then to the server language. The server language also serves as the second
		// choice in each description lookup.
		Language userLanguage = this.getSession().getCurrentLanguageForMenu();
		Language laundryLanguage =  AppServer.getInstance().getServerLanguage();
		if(userLanguage==null){
			userLanguage = getSession().getCurrentLanguage();
		}
		if(userLanguage==null){
			userLanguage=laundryLanguage;
		}
		String sqlStatement = "";
		// -999 selects every menu of the plant regardless of user group, with a constant 'N' for
		// both default menu and readonly. This statement takes three parameters instead of four.
		if(userGroupID== -999){//all menu's
			sqlStatement = "select /*+index(d XPKDIALOGS) */ distinct mm.menu_id, 'N', mg.menugroup_id, mi.menuitem_id, mi.dialog_id, " +
			"d.nldescription, d.gedescription, d.endescription, d.code, d.active, d.dialogonly, " +
			"d.gridonly, d.confprintpreview, d.containerscan, d.orpackscan, d.garmentscan, d.systemuser_id, d.timestamp, " +
			"mm.sequence, mm.plant_id, mm.systemuser_id, mm.timestamp, " +
			"coalesce((select description from menu_desc mmd " +
					"\t\t\twhere mmd.menu_id = mm.menu_id and mmd.language_id = l.language_id), " +
				"\t\t(select description from menu_desc mmd " +
					"\t\t\twhere mmd.menu_id = mm.menu_id and mmd.language_id = ldef.language_id)) menudesc, " +
			"mg.sequence, mg.systemuser_id, mg.timestamp, " +
			"coalesce((select description from menugroup_desc mgd " +
					"\t\t\twhere mgd.menugroup_id = mg.menugroup_id and mgd.language_id = l.language_id), " +
				"\t\t(select description from menugroup_desc mgd " +
					"\t\t\twhere mgd.menugroup_id = mg.menugroup_id and mgd.language_id = ldef.language_id)) menugroupdesc, " +
			"mi.sequence, mi.systemuser_id, mi.timestamp, " +
			"coalesce((select description from menuitem_desc mid " +
				      "      where mid.menuitem_id = mi.menuitem_id and mid.language_id = l.language_id), " +
				    "    (select description from menuitem_desc mid " +
				      "      where mid.menuitem_id = mi.menuitem_id and mid.language_id = ldef.language_id)) menuitemdesc, " +
			"coalesce((select l.language_id from menu_desc mmd " +
				      "      where mmd.menu_id = mm.menu_id and mmd.language_id = l.language_id), ldef.language_id) menulan, " +
			"coalesce((select l.language_id from menugroup_desc mgd " +
					"\t\t\twhere mgd.menugroup_id = mg.menugroup_id and mgd.language_id = l.language_id), " +
				 "ldef.language_id) menugrouplan,  " +
			"coalesce((select l.language_id from menuitem_desc mid " +
				      "      where mid.menuitem_id = mi.menuitem_id and mid.language_id = l.language_id), " +
				    "ldef.language_id) menuitemlan, " +
			"'N' readonly, d.residentialitemscan " +
			"from menugroup mg, menuitem mi, dialogs d, menu mm, languages l, languages ldef " +
			"  where " +
					"         mm.menu_id = mg.menu_id and " +
					"          mi.menugroup_id = mg.menugroup_id and " +
					"         mi.dialog_id = d.dialog_id and " +
					"          mm.plant_id = ? and " +
					"         l.language_id = ? and " +
					"         ldef.language_id = ? " +
					"order by mm.sequence, mm.menu_id, mg.sequence, mg.menugroup_id, mi.sequence ";
		}else{

			// Columns must stay in the same order as the -999 statement, because they are read by
			// index. 6-18 are dialog fields, 19-22 menu, 23 menu description, 24-27 group, 28-31
			// item, 32-34 the language actually found for menu, group and item, 35 readonly and 36
			// residentialitemscan. A group is left out only when its menugroupsperusergroup row
			// for this user group has visible = 'N'. An item is left out only when its access row has visible
			// = 'N'. A missing access row gives readonly 'N'.
			sqlStatement = "select  /*+index(d XPKDIALOGS) */  distinct m.MENU_ID, m.defaultmenu, mg.menugroup_id, mi.menuitem_id, mi.dialog_id, " +
			"d.nldescription, d.gedescription, d.endescription, d.code, d.active, d.dialogonly, " +
			"d.gridonly, d.confprintpreview, d.containerscan, d.orpackscan, d.garmentscan, d.systemuser_id, d.timestamp, " +
			"mm.sequence, mm.plant_id, mm.systemuser_id, mm.timestamp, " +
			"coalesce((select description from menu_desc mmd " +
					"\t\t\twhere mmd.menu_id = mm.menu_id and mmd.language_id = l.language_id), " +
				"\t\t(select description from menu_desc mmd " +
					"\t\t\twhere mmd.menu_id = mm.menu_id and mmd.language_id = ldef.language_id)) menudesc, " +
			"mg.sequence, mg.systemuser_id, mg.timestamp, " +
			"coalesce((select description from menugroup_desc mgd " +
					"\t\t\twhere mgd.menugroup_id = mg.menugroup_id and mgd.language_id = l.language_id), " +
				"\t\t(select description from menugroup_desc mgd " +
					"\t\t\twhere mgd.menugroup_id = mg.menugroup_id and mgd.language_id = ldef.language_id)) menugroupdesc, " +
			"mi.sequence, mi.systemuser_id, mi.timestamp, " +
			"coalesce((select description from menuitem_desc mid " +
				      "      where mid.menuitem_id = mi.menuitem_id and mid.language_id = l.language_id), " +
				    "    (select description from menuitem_desc mid " +
				      "      where mid.menuitem_id = mi.menuitem_id and mid.language_id = ldef.language_id)) menuitemdesc, " +
			"coalesce((select l.language_id from menu_desc mmd " +
				      "      where mmd.menu_id = mm.menu_id and mmd.language_id = l.language_id), ldef.language_id) menulan, " +
			"coalesce((select l.language_id from menugroup_desc mgd " +
					"\t\t\twhere mgd.menugroup_id = mg.menugroup_id and mgd.language_id = l.language_id), " +
				 "ldef.language_id) menugrouplan,  " +
			"coalesce((select l.language_id from menuitem_desc mid " +
				      "      where mid.menuitem_id = mi.menuitem_id and mid.language_id = l.language_id), " +
				    "ldef.language_id) menuitemlan, " +
				"coalesce((select a.readonly from accessrightsperusergroup a " +
					"\t\t\twhere a.menuitem_id = mi.menuitem_id and " +
							"\t\t\t\t\t\ta.usergroup_id = m.USERGROUP_ID), 'N') readonly, " +
						"d.residentialitemscan " +
			"from MENUSPERUSERGROUP m, menugroup mg, menuitem mi, dialogs d, menu mm, languages l, languages ldef " +
			"  where " +
					"         m.menu_id = mg.menu_id and " +
					"          mi.menugroup_id = mg.menugroup_id and " +
					"         mi.dialog_id = d.dialog_id and " +
					"          m.menu_id = mm.menu_id and " +
					"         mm.plant_id = ? and " +
					"         l.language_id = ? and " +
					"         ldef.language_id = ? and " +
					"         m.USERGROUP_ID = ? and " +
					"         mg.menu_id = mm.menu_id and " +
					"         not exists (select mug.menugroup_id from menugroupsperusergroup mug " +
									"                     where mug.usergroup_id = m.USERGROUP_ID and " +
										  "                           mug.menugroup_id = mg.menugroup_id and " +
										  "                           mug.visible = 'N') and " +
					"         not exists (select aug.menuitem_id from accessrightsperusergroup aug " +
									"                     where aug.usergroup_id = m.USERGROUP_ID and " +
											"                           aug.menuitem_id = mi.menuitem_id and " +
											"                           aug.visible = 'N') " +
			"order by mm.sequence, m.MENU_ID, mg.sequence, mg.menugroup_id, mi.sequence ";
		}
		try {
			stmt = con.prepareStatement(sqlStatement);
			// Parameters in order: plant, user language, server language and, for a real group
			// only, the user group as the fourth.
			stmt.setLong(1, plantID);
			stmt.setLong(2, userLanguage.getID());
			stmt.setLong(3, laundryLanguage.getID());
			if(userGroupID!= -999){
				stmt.setLong(4, userGroupID);
			}
			rs = stmt.executeQuery();
			
			//dialogs of the plant, filled dialogs are cached per dialog id
			ArrayList<Dialogs> dialogs = ServerMgr.getInstance().getAllDialogsPerPlant(plantID);
			HashMap<Long,Dialogs> licensedDialogs = new HashMap<Long,Dialogs>();
			
			// Rows arrive sorted by menu and group, so a change of menu or group ID between
			// consecutive rows starts a new node. For rows (5,10,100), (5,10,101), (5,11,102),
			// (7,12,103), menu 5 gets group 10 with items 100 and 101 plus group 11 with item 102,
			// and menu 7 is added after the loop.
			while (rs.next()){
				//menu handling
				ID = rs.getLong(1);
				if (ID != menuID){
					//the menu changed, add the previous one (not before the first menu)
					if(menuID>0){
						menus.add(menu);
					}
					Menu m = new Menu();
					m.setID(ID);
					// Column 2 is the group's default flag, or the constant 'N' for -999, so in
					// that case no menu is default.
					m.setDefaultMenu(rs.getString(2).equals("Y"));
					m.setSequenceNumber(rs.getInt(19));
					m.setPlantID(rs.getLong(20));
					m.setSystemUserID(rs.getLong(21));
					m.setTimestamp(rs.getTimestamp(22));
					m.setDbFlag('U');
					ArrayList<DescriptionObject> menuDescriptions;
					menuDescriptions = new ArrayList<DescriptionObject>(1);
					DescriptionObject dObj = new DescriptionObject();
					dObj.setDbFlag('U');
					String desc = rs.getString(23);
					// An empty or missing description shows as "???" rather than blank.
					dObj.setDescription((desc == null || desc.equals(""))?("???"):desc);
					// Column 32 holds the language whose description was found: the user language
					// when one existed, otherwise the server language. The matching Language
					// object is attached to the description.
					dObj.setLanguage((rs.getLong(32)==userLanguage.getID())?userLanguage:laundryLanguage);
					menuDescriptions.add(dObj);
					m.setAllDescriptions(menuDescriptions);
					menu  = m;
					menuID = ID;
				}
				//menugroup handling
				ID = rs.getLong(3);
				// Each group is compared only with the previous row's group, which works because
				// rows of one group are contiguous in the sort order.
				if (ID != menuGroupID){
					//the menugroup changed, create it and add it to the menu
					MenuGroup mg = new MenuGroup();
					mg.setID(ID);
					mg.setSequenceNumber(rs.getInt(24));
					mg.setSystemUserID(rs.getLong(25));
					mg.setTimestamp(rs.getTimestamp(26));
					mg.setDbFlag('U');
					ArrayList<DescriptionObject> menuGroupDescriptions;
					menuGroupDescriptions = new ArrayList<DescriptionObject>(1);
					DescriptionObject dObj = new DescriptionObject();
					dObj.setDbFlag('U');
					String desc = rs.getString(27);
					dObj.setDescription((desc == null || desc.equals(""))?("???"):desc);
					dObj.setLanguage((rs.getLong(33)==userLanguage.getID())?userLanguage:laundryLanguage);
					menuGroupDescriptions.add(dObj);
					mg.setAllDescriptions(menuGroupDescriptions);
					mg.setMenu(menu);
					menu.setMenuGroup(mg);
					menuGroup = mg;
					menuGroupID = ID;
				}
				//menuItem handling
				ID = rs.getLong(4);
					// Every row produces a new item. It is attached to the current group below,
					// once its dialog is resolved.
					MenuItem mi = new MenuItem();
					mi.setID(ID);
					mi.setSequenceNumber(rs.getInt(28));
					mi.setSystemUserID(rs.getLong(29));
					mi.setTimestamp(rs.getTimestamp(30));
					mi.setDbFlag('U');
					ArrayList<DescriptionObject> menuItemDescriptions;
					menuItemDescriptions = new ArrayList<DescriptionObject>(1);
					DescriptionObject dObj = new DescriptionObject();
					dObj.setDbFlag('U');
					String desc = rs.getString(31);
					dObj.setDescription((desc == null || desc.equals(""))?("???"):desc);
					dObj.setLanguage((rs.getLong(34)==userLanguage.getID())?userLanguage:laundryLanguage);
					menuItemDescriptions.add(dObj);
					mi.setAllDescriptions(menuItemDescriptions);
					mi.setMenuGroup(menuGroup);
					menuItem  = mi;
				//dialog handling
				ID = rs.getLong(5);
				// A cached dialog is attached directly, and the item joins its group.
				Dialogs d = licensedDialogs.get(ID);
				if(d!=null){ 
					menuItem.setDialogs(d);
					menuGroup.setMenuItem(menuItem);
				}else {
					try{
						Dialogs dialog = new Dialogs(ID);
						// If fillDialogInfo throws, none of the following lines run, so the item
						// is not added to its group and the dialog is not cached.
						ServerMgr.getInstance().fillDialogInfo(dialog, dialogs);
						menuGroup.setMenuItem(mi);
						// The arguments take column 9 first, then columns 8, 6 and 7, then the Y/N
						// flags of columns 10 to 16 and 36 in that order, and finally the dialog's
						// system user and timestamp.
						dialog.setFields(
							rs.getString(9), rs.getString(8), rs.getString(6),rs.getString(7),
							rs.getString(10).equals("Y"), rs.getString(11).equals("Y"),rs.getString(12).equals("Y"),rs.getString(13).equals("Y"),
							rs.getString(14).equals("Y"), rs.getString(15).equals("Y"),rs.getString(16).equals("Y"),rs.getString(36).equals("Y"),
							rs.getLong(17), rs.getTimestamp(18));
						menuItem.setDialogs(dialog);
						licensedDialogs.put(ID,dialog);
					}catch(Exception ex){
						// A missing dialog is logged and only that row's item is skipped. Any
						// other failure closes the cursor and statement and is rethrown to the
						// outer catch.
						if(ex instanceof DialogNotFoundException){
							ExceptionHandlerServer.addToLog(ex.getMessage(), 2);
						}else{
							if (rs != null) rs.close();
							if (stmt != null) stmt.close();
							throw ex;
						}
					}
				}
				// Readonly comes from the group's access row for this item, or 'N' when there is
				// none. It is set even on an item that was skipped for a missing dialog.
				menuItem.setReadOnly(rs.getString(35).equals("Y"));
			}
			// Adds the last menu built. With no rows, no menu was built and the list stays empty.
			if(menuID>0){
				menus.add(menu);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// If the handler returns, the caller gets null on any failure, whereas no matching
			// rows gives an empty list.
			return null;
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
		return menus;
	}


	/**
	 * This function return a menu array
	 * with the menus available for a usergroup complete with menugroups and menuitems
	 *
	 * @param userGroupID the user group ID
	 * @param menus the tree of menus in which we will visualize this user group's rights
	 * @return an array menus with its rights
	 */
	@Override
	public ArrayList getMenusPerUserGroup(long userGroupID, ArrayList menus) throws ServerArchipelException {
		Transaction trans = null;
		
		try {
			trans = TransactionManager.getInstance().getTransaction(this.getSession());
			// The tree is changed in place, so the same list object is returned.
			this.getMenusPerUserGroup(trans, userGroupID, menus);
		} catch (ServerArchipelException ex) {
			throw ex;
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return menus;
	}

	/**
	 * For every MENUSPERUSERGROUP row of the group, the matching menu in the given tree becomes
	 * visible with user flag 'U' and takes its default flag from column 3. Menus without a row
	 * keep their previous flags. Group rights are overlaid on every menu once, during the pass for
	 * the first row.
	 */
	public ArrayList getMenusPerUserGroup(Transaction trans, long userGroupID, ArrayList menus) throws ServerArchipelException {
		trans.getSysUserID();
		Menu menu = new Menu();
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean hasRights = false;
		try {
			stmt = con.prepareStatement(LOAD_USERMENU);
			stmt.setLong(1, userGroupID);
			rs = stmt.executeQuery();
			boolean firstLoopOnly = true;
			while (rs.next()) {
				hasRights = true;
				long ID = rs.getLong(2);

				for (Iterator itm = menus.iterator(); itm.hasNext(); ) {

					menu = (Menu) itm.next();
					if (menu.getID() == ID) {
						menu.setDefaultMenu(rs.getString(3).equals("Y"));
						menu.setVisible(true);
						menu.setDbUserFlag('U');
					}
					//call this method one time only
					if(firstLoopOnly){
						menu.setMenuGroups(pdMenuGroup.getMenuGroupsPerUserGroup(trans, userGroupID, menu.getMenuGroups()));
					}
				}
				// After the first row every menu already carries its group rights, so later rows
				// only match menu IDs.
				firstLoopOnly = false;
			}
			//disable the default menu setting for new menus for this user group
			if (!hasRights) {
				// With no rows for the group, every menu is reset to flag 'X', not default and
				// invisible. The group rights are still loaded onto each menu.
				for (Iterator itm = menus.iterator(); itm.hasNext(); ) {
					menu = (Menu) itm.next();
					menu.setDbUserFlag('X');
					menu.setDefaultMenu(false);
					menu.setVisible(false);
					menu.setMenuGroups(pdMenuGroup.getMenuGroupsPerUserGroup(trans, userGroupID, menu.getMenuGroups()));
				}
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
		return menus;
	}

	/**
	 * A null list returns at once. Each menu's user flag chooses the write: 'D' deletes the link
	 * and leaves 'X', while 'I' inserts and 'U' updates it, both leaving 'U'. Any other flag
	 * writes nothing. Group rights are then updated for every menu, whatever its flag.
	 */
	@Override
	public ArrayList updateMenusPerUserGroup(long userGroupID, ArrayList menus) throws ServerArchipelException {
		Transaction trans = null;
		if(menus == null){
			return menus;
		}
		try{
			trans = TransactionManager.getInstance().getTransaction(this.getSession());
			trans.getSysUserID();
			trans.getConnection();


			Menu menu = new Menu();
			//	get the menus in the menutree
			for (Iterator itm = menus.iterator(); itm.hasNext(); ) {

				menu = (Menu) itm.next();
				//	evaluate if we have to add, update or delete the menu/menugroup/menuitems to the db
				switch (menu.getDbUserFlag()) {
				case 'D':
					this.removeMenusPerUserGroup(trans, userGroupID, menu.getID());
					menu.setDbUserFlag('X');
					break;
				case 'I':
					this.createMenusPerUserGroup(trans, userGroupID, menu);
					menu.setDbUserFlag('U');
					break;
				case 'U':
					this.storeMenusPerUserGroup(trans, userGroupID, menu);
					menu.setDbUserFlag('U');
					break;
				default:
				}

				menu.setMenuGroups(pdMenuGroup.updateMenuGroupsPerUserGroup(trans, userGroupID, menu.getMenuGroups()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return menus;
	}

	/**
	 * This function links a menu to a user group in the database.
	 * @param obj the menu which is added into the database
	 */
	private void createMenusPerUserGroup(Transaction trans, long userGroupID, PersistentObject obj) throws ServerArchipelException {

		Menu menu = (Menu) obj;

		Connection con = trans.getConnection();
		long sysUserID = trans.getSysUserID();
		PreparedStatement stmt = null;
		long id = 0;
		try {

			stmt = con.prepareStatement(CREATE_USERMENU);

			stmt.setLong(1, userGroupID);
			stmt.setLong(2, menu.getID());
			stmt.setString(3, menu.isDefaultMenu()?"Y":"N");
			stmt.setLong(4, sysUserID);
			stmt.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));

			stmt.execute();
			// The insert is committed at once, so each menu link is its own unit of work; a
			// failure rolls back and goes to the exception handler.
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

	/**
	 * This function removes the link between a menu and a user group from the database.
	 * @param menuID the ID of the menu which has to be removed for the user group
	 */
	private void removeMenusPerUserGroup(Transaction trans, long userGroupID, long menuID) throws ServerArchipelException {

		Connection con = trans.getConnection();

		PreparedStatement stmt = null;

		try {

			stmt = con.prepareStatement(REMOVE_USERMENU);
			stmt.setLong(1, userGroupID);
			stmt.setLong(2, menuID);

			int rows = stmt.executeUpdate();
			// Deleting a link that does not exist counts as an error and is rolled back.
			if (rows == 0)
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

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

	/**
	 * This function stores the given object in the database. This method is
	 * only called for existing objects.
	 * @param obj contains the object which has to be stored in the database.
	 */
	private void storeMenusPerUserGroup(Transaction trans, long userGroupID, PersistentObject obj) throws ServerArchipelException {

		Menu menu = (Menu) obj;

		Connection con = trans.getConnection();
		long sysUserID = trans.getSysUserID();
		PreparedStatement stmt = null;
		try {

			stmt = con.prepareStatement(STORE_USERMENU);
			stmt.setLong(1, userGroupID);
			stmt.setLong(2, menu.getID());
			stmt.setString(3, menu.isDefaultMenu()?"Y":"N");
			stmt.setLong(4, sysUserID);
			stmt.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(6, userGroupID);
			stmt.setLong(7, menu.getID());

			int rows = stmt.executeUpdate();
			// Updating a link that does not exist counts as an error and is rolled back.
			if (rows == 0)
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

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

	/**
	 * Stores the menu groups into the database
	 * @param parentID ID of the parent
	 * @param menuGroups an ArrayList with menugroups
	 */
	private void storeMenuGroups(Transaction trans, long parentID, ArrayList menuGroups) throws ServerArchipelException{
		// A null group list saves nothing.
		if(menuGroups == null){
			return;
		}
		trans.getConnection();
		trans.getSysUserID();
		Iterator it;
		MenuGroup menuGroup;
		it = menuGroups.iterator();

		while (it.hasNext()) {
			menuGroup = (MenuGroup) it.next();
			// Each group's menu gets the parent ID first, so inserted groups refer to the saved
			// menu. Flag 'D' removes the group, 'I' creates it, 'U' stores it, and other flags are
			// left alone.
			menuGroup.getMenu().setID(parentID);
			switch (menuGroup.getDbFlag()) {
			case 'D':
				this.pdMenuGroup.remove(trans, menuGroup.getID());
				break;
			case 'I':
				this.pdMenuGroup.create(trans, menuGroup);
				break;
			case 'U':
				this.pdMenuGroup.store(trans, menuGroup);
				break;
			default:
			}
		}

	}

	/**
	 * Collects menu item IDs in the session's current plant whose dialog has the given code and
	 * that sit in a menu linked to the user group. Hidden groups and hidden items are left out, as
	 * in getMenuTreeForUserGroup. The plant comes from the session's business unit, not from a
	 * parameter.
	 */
	@Override
	public ArrayList getMenuItemsIDsIfDialogDefinedForUserGroup(Transaction trans, long userGroupID,String dialogCode )throws ServerArchipelException{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList menuItemsIDs = new ArrayList();
		try{
			String sqlStmt = "select m.menu_id, mg.menugroup_id, mi.menuitem_id, d.code, m.plant_id \n" +
			"from MENUSPERUSERGROUP mu, MENU m, menugroup mg, menuitem mi, dialogs d \n"+
			"where mu.usergroup_id = ? \n" +
			"      and mu.menu_id = m.menu_id \n" +
			"      and mg.menu_id = m.menu_id \n" +
			"      and mi.menugroup_id = mg.menugroup_id \n" +
			"      and d.dialog_id = mi.dialog_id \n" +
			"      and d.code = ? \n" +
			"      and m.plant_id = ? \n" +
			"      and not exists (select msg.usergroup_id from menugroupsperusergroup msg " +
            "            where msg.usergroup_id = mu.usergroup_id and msg.menugroup_id = mg.menugroup_id " +
            "                  and msg.visible = 'N') " +
			"      and not exists (select arug.usergroup_id from  accessrightsperusergroup arug \n" +
			"            where arug.usergroup_id = mu.usergroup_id \n" +
			"                  and arug.menuitem_id = mi.menuitem_id \n" +
			"                  and arug.visible = 'N') ";

			stmt = con.prepareStatement(sqlStmt);
			stmt.setLong(1, userGroupID);
			stmt.setString(2, dialogCode);
			stmt.setLong(3, getSession().getCurrentBusinessUnit().getPlant().getID());
			rs = stmt.executeQuery();
			while(rs.next()){
				// Column 3 is the menu item ID.
				menuItemsIDs.add(rs.getLong(3));
			}
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			try{
				if(stmt!=null){
					stmt.close();
				}
				if(rs!=null){
					rs.close();
				}
			}catch(Exception ex){
				ExceptionHandlerServer.handle(ex);
			}
		}
		return menuItemsIDs;
	}

	/**
	 * Returns true when the lookup found at least one item; a null list counts as not defined.
	 */
	@Override
	public boolean isDialogDefinedForUserGroup(Transaction trans, long userGroupID,String dialogCode ) throws ServerArchipelException{
		ArrayList menuItems = getMenuItemsIDsIfDialogDefinedForUserGroup( trans,  userGroupID, dialogCode);
		return menuItems!=null && menuItems.size()>0; 
	}
}
