package obvatia.dal.applicationaccess;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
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
	private BusinessUnit before;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdMenu = Main.applicationContext.getBean(IPDMenu.class);
		trans = TransactionManager.getInstance().getServerTransaction();
		BusinessUnit bu = new BusinessUnit(1);
		Main.applicationContext.getBean(IPDBusinessUnit.class).loadInfo(trans, bu);
		before = AppServer.getInstance().getServerSession().getCurrentBusinessUnit();
		AppServer.getInstance().getServerSession().setBusinessUnit(bu);
	}

	@AfterEach
	void unbind() {
		AppServer.getInstance().getServerSession().setBusinessUnit(before);
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	@Test
	void dialogIsDefinedThroughAMenuItemUntilItsAccessRightHidesIt() throws Exception {
		sql(trans, "insert into DIALOGS (DIALOG_ID, CODE) values (579501, 'TestDialog')");
		sql(trans, "insert into MENU (MENU_ID, PLANT_ID) values (579502, 1)");
		sql(trans, "insert into MENUGROUP (MENUGROUP_ID, MENU_ID) values (579503, 579502)");
		sql(trans, "insert into MENUITEM (MENUITEM_ID, MENUGROUP_ID, DIALOG_ID) values (579504, 579503, 579501)");
		sql(trans, "insert into MENUSPERUSERGROUP (MENU_ID, USERGROUP_ID, PLANT_ID) values (579502, 579505, 1)");

		assertEquals(Arrays.asList(579504L), pdMenu.getMenuItemsIDsIfDialogDefinedForUserGroup(trans, 579505, "TestDialog"));
		assertTrue(pdMenu.isDialogDefinedForUserGroup(trans, 579505, "TestDialog"));
		assertFalse(pdMenu.isDialogDefinedForUserGroup(trans, 579505, "OtherDialog"));

		sql(trans, "insert into ACCESSRIGHTSPERUSERGROUP (MENUITEM_ID, USERGROUP_ID, VISIBLE) values (579504, 579505, 'N')");
		assertFalse(pdMenu.isDialogDefinedForUserGroup(trans, 579505, "TestDialog"));
	}
}
