/*
 * Checks the menu data access layer. It covers PDMenu's lookup of dialogs per user group, the menu
 * tree built per plant and user group, and a load followed by a store of one menu group and one
 * menu item. Before each test, bind binds the server session, takes a server transaction and makes
 * business unit 1 current. Afterwards unbind restores the earlier unit, releases the transaction
 * and unbinds the session. Rows are seeded by SQL, each test with ids in a range of its own.
 */
package obvatia.dal.applicationaccess;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.plant.IPDBusinessUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Menus: a dialog counts as defined for a user group through a menu item of its plant's menu. */
class PDMenuTest {

	private IPDMenu pdMenu;
	private Transaction trans;
	/**
	 * The business unit that was current before the test, put back in unbind.
	 */
	private BusinessUnit before;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdMenu = Main.applicationContext.getBean(IPDMenu.class);
		// The transaction handed to every lookup and to sql(trans, ...), released in unbind.
		trans = TransactionManager.getInstance().getServerTransaction();
		BusinessUnit bu = new BusinessUnit(1);
		// The unit's info is loaded before it becomes the session's current unit.
		Main.applicationContext.getBean(IPDBusinessUnit.class).loadInfo(trans, bu);
		before = AppServer.getInstance().getServerSession().getCurrentBusinessUnit();
		AppServer.getInstance().getServerSession().setBusinessUnit(bu);
	}

	@AfterEach
	void unbind() {
		// Undoes bind in reverse: the earlier unit first, then the transaction, then the session
		// binding.
		AppServer.getInstance().getServerSession().setBusinessUnit(before);
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	@Test
	void dialogIsDefinedThroughAMenuItemUntilItsAccessRightHidesIt() throws Exception {
		// Seeded through trans, the same transaction the lookups below receive.
		sql(trans, "insert into DIALOGS (DIALOG_ID, CODE) values (579501, 'TestDialog')");
		sql(trans, "insert into MENU (MENU_ID, PLANT_ID) values (579502, 1)");
		sql(trans, "insert into MENUGROUP (MENUGROUP_ID, MENU_ID) values (579503, 579502)");
		sql(trans, "insert into MENUITEM (MENUITEM_ID, MENUGROUP_ID, DIALOG_ID) values (579504, 579503, 579501)");
		// This grant completes the chain from dialog to item, group and menu, and from the menu to
		// user group 579505 on plant 1.
		sql(trans, "insert into MENUSPERUSERGROUP (MENU_ID, USERGROUP_ID, PLANT_ID) values (579502, 579505, 1)");

		assertEquals(Arrays.asList(579504L), pdMenu.getMenuItemsIDsIfDialogDefinedForUserGroup(trans, 579505, "TestDialog"));
		assertTrue(pdMenu.isDialogDefinedForUserGroup(trans, 579505, "TestDialog"));
		assertFalse(pdMenu.isDialogDefinedForUserGroup(trans, 579505, "OtherDialog"));

		// A VISIBLE 'N' access right on the only item is expected to hide the dialog, though the
		// whole chain above is still in place.
		sql(trans, "insert into ACCESSRIGHTSPERUSERGROUP (MENUITEM_ID, USERGROUP_ID, VISIBLE) values (579504, 579505, 'N')");
		assertFalse(pdMenu.isDialogDefinedForUserGroup(trans, 579505, "TestDialog"));
	}

	private static List<Long> groupIDs(Menu menu) {
		// Keeps the groups' order, so the assertions also check their sequence.
		return menu.getMenuGroups().stream().map(mg -> mg.getID()).collect(Collectors.toList());
	}

	@Test
	void menuTreeHoldsEachMenuOnceWithItsVisibleGroupsAndNoBlankMenu() throws Exception {
		// Before any rows exist, plant 579610 gives an empty tree both for -999 and for user group
		// 579615.
		assertTrue(pdMenu.getMenuTreeForUserGroup(-999, 579610).isEmpty());
		assertTrue(pdMenu.getMenuTreeForUserGroup(579615, 579610).isEmpty());

		sql("insert into DIALOGS (DIALOG_ID, CODE) values (579611, 'TreeDialog')");
		// Two menus with equal sequence. Groups 579621 and 579623 belong to menu 579612, and group
		// 579622 to menu 579613.
		sql("insert into MENU (MENU_ID, PLANT_ID, SEQUENCE) values (579612, 579610, 1)");
		sql("insert into MENU (MENU_ID, PLANT_ID, SEQUENCE) values (579613, 579610, 1)");
		sql("insert into MENUGROUP (MENUGROUP_ID, MENU_ID, SEQUENCE) values (579621, 579612, 1)");
		sql("insert into MENUGROUP (MENUGROUP_ID, MENU_ID, SEQUENCE) values (579622, 579613, 2)");
		sql("insert into MENUGROUP (MENUGROUP_ID, MENU_ID, SEQUENCE) values (579623, 579612, 3)");
		// Gives each group one item with id group + 10, so 579631, 579632 and 579633, all opening
		// TreeDialog.
		for (long group = 579621; group <= 579623; group++) {
			sql("insert into MENUITEM (MENUITEM_ID, MENUGROUP_ID, DIALOG_ID, SEQUENCE) values (?, ?, 579611, 1)", group + 10, group);
		}

		// With -999 and no MENUSPERUSERGROUP rows, both menus are expected. 579612 comes once,
		// with groups 579621 and 579623 in sequence order, then 579613.
		ArrayList<Menu> all = pdMenu.getMenuTreeForUserGroup(-999, 579610);
		assertEquals(2, all.size());
		assertEquals(Arrays.asList(579621L, 579623L), groupIDs(all.get(0)));
		assertEquals(Arrays.asList(579622L), groupIDs(all.get(1)));

		// User group 579615 is granted only menu 579612, with group 579621 visible and 579623
		// hidden. The expected tree is that one menu with one group, and 579613 is absent because
		// it is not granted.
		sql("insert into MENUSPERUSERGROUP (MENU_ID, USERGROUP_ID, PLANT_ID, DEFAULTMENU) values (579612, 579615, 579610, 'N')");
		sql("insert into MENUGROUPSPERUSERGROUP (MENUGROUP_ID, USERGROUP_ID, VISIBLE) values (579621, 579615, 'Y')");
		sql("insert into MENUGROUPSPERUSERGROUP (MENUGROUP_ID, USERGROUP_ID, VISIBLE) values (579623, 579615, 'N')");
		ArrayList<Menu> user = pdMenu.getMenuTreeForUserGroup(579615, 579610);
		assertEquals(1, user.size());
		assertEquals(579612L, user.get(0).getID());
		assertEquals(Arrays.asList(579621L), groupIDs(user.get(0)));
	}

	@Test
	void menuGroupAndMenuItemLoadedByIdAreStoredBackUnderTheirOwnMenuAndGroup() throws Exception {
		sql("insert into DIALOGS (DIALOG_ID, CODE) values (579701, 'LoadDialog')");
		sql("insert into MENU (MENU_ID, PLANT_ID) values (579702, 1)");
		sql("insert into MENUGROUP (MENUGROUP_ID, MENU_ID, SEQUENCE) values (579703, 579702, 1)");
		sql("insert into MENUITEM (MENUITEM_ID, MENUGROUP_ID, DIALOG_ID, SEQUENCE) values (579704, 579703, 579701, 1)");
		// Both objects carry only their id until load fills them from the rows above.
		MenuGroup mg = new MenuGroup(579703);
		MenuItem mi = new MenuItem(579704);
		Main.applicationContext.getBean(IPDMenuGroup.class).load(trans, mg);
		Main.applicationContext.getBean(IPDMenuItem.class).load(trans, mi);
		// Stored back unchanged. The queries below expect the parent links to survive the round
		// trip.
		Main.applicationContext.getBean(IPDMenuGroup.class).store(trans, mg);
		Main.applicationContext.getBean(IPDMenuItem.class).store(trans, mi);
		// Committed before the checks, which query without trans.
		trans.commit();

		// Converted through Number so the check does not depend on the column's JDBC type.
		assertEquals(List.of(579702L), column("select MENU_ID from MENUGROUP where MENUGROUP_ID = 579703").stream()
				.map(v -> ((Number) v).longValue()).collect(Collectors.toList()));
		assertEquals(List.of(579703L), column("select MENUGROUP_ID from MENUITEM where MENUITEM_ID = 579704").stream()
				.map(v -> ((Number) v).longValue()).collect(Collectors.toList()));
	}
}
