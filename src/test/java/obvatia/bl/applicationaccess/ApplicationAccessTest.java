/*
 * Saves grid definitions through the application access manager and reads them back as columns,
 * views, view columns, misc filters and last-used views, and runs the log clean-up plant process
 * against seeded job rows. Each test binds the server session first. Tests seed rows with raw SQL
 * through ServerTestSupport.sql and get the manager or service beans from the Spring application
 * context. They check results through manager reads or through ServerTestSupport.column queries,
 * which filter on the fixed ids the tests inserted.
 */
package obvatia.bl.applicationaccess;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Client grid views saved and read through the manager, and the log clean-up plant process. */
class ApplicationAccessTest {

	/**
	 * Binds the server session before each test; the third test reads that session's user profile
	 * to get the owner of its private view.
	 */
	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	/**
	 * Unbinds after every test, pass or fail, so the next test starts from a fresh binding.
	 */
	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * Keeps the grid's column order, so assertions compare ordered name lists rather than sets.
	 */
	private static List<String> columnNames(Grid grid) {
		return grid.getGridColumns().stream().map(GridColumn::getName).toList();
	}

	@Test
	void firstSaveOfAGridCreatesItsColumnsAndSharedViewAndLaterSavesOnlyAddMissingColumns() throws Exception {
		IApplicationAccessMgr mgr = Main.applicationContext.getBean(IApplicationAccessMgr.class);
		GridColumn code = new GridColumn();
		code.setName("code");
		ViewColumn visible = new ViewColumn();
		visible.setGridColumn(code);
		visible.setWidth(80);
		// The header entry plantCombo=01 comes back as the view's misc filter, as component name
		// and value.
		Hashtable<String, Object> header = new Hashtable<String, Object>();
		header.put("plantCombo", "01");
		// First save: the grid gets columns code and name, but only code is passed as a visible
		// view column (width 80). So the view-column check below expects just the code column's
		// id.
		mgr.storeGridAndRelatedData("TestGrid9801", new ArrayList<String>(List.of("code", "name")),
				new ArrayList<ViewColumn>(List.of(visible)), header);

		Grid grid = mgr.findGridByName("TestGrid9801");
		assertEquals(List.of("code", "name"), columnNames(grid));
		long viewID = grid.getDefaultGridView().getID();
		// Exactly one view exists for the new grid, the default one, and it is shared.
		ArrayList<GridView> views = mgr.getAllGridViewsForGrid(grid.getID());
		assertEquals(List.of(viewID), views.stream().map(GridView::getID).toList());
		assertTrue(views.get(0).isShared());
		assertEquals(List.of(grid.getGridColumnByName("code").getID()),
				mgr.getViewColumnsForGridView(viewID).stream().map(c -> c.getGridColumn().getID()).toList());
		ViewMiscFilter filter = mgr.getViewMiscFiltersForGridView(viewID).get(0);
		assertEquals(List.of("plantCombo", "01"), List.of(filter.getComponentName(), filter.getValue()));

		// Second save with null view columns and null header: existing columns stay in their order
		// and only the missing city is appended.
		mgr.storeGridAndRelatedData("TestGrid9801", new ArrayList<String>(List.of("code", "name", "city")), null, null);
		assertEquals(List.of("code", "name", "city"), columnNames(mgr.findGridByName("TestGrid9801")));

		// The view is marked last used before the delete attempt; that order makes deleteGridView
		// fail with a message containing "last used view".
		mgr.updateLastUsedGridView(grid.getID(), viewID);
		assertEquals(viewID, mgr.getLastUsedGridViewForGrid(grid.getID()).getView().getID());
		ServerArchipelException inUse = assertThrows(ServerArchipelException.class, () -> mgr.deleteGridView(viewID));
		assertTrue(inUse.getMessage().contains("last used view"), inUse.getMessage());
	}

	@Test
	void logCleanUpProcessRemovesOnlyThePlantsJobsOlderThanTheLimit() throws Exception {
		// Process 82 is the clean-up process; the plant process below runs it for plant 1,
		// starting at status 0.
		sql("insert into PROCESS (PROCESS_ID, CODE, DESCRIPTION) values (82, 'CLEANLOGS', 'Clean up logs')");
		sql("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, SYSTEMUSER_ID) "
				+ "values (579810, 1, 82, 1, CURRENT_TIMESTAMP, 0, 'N', 2)");
		// Each job's start time is CURRENT_TIMESTAMP shifted by the given number of days, so a
		// negative value dates it in the past.
		String job = "insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, STARTTIMESTAMP) values (?, ?, DATEADD('DAY', ?, CURRENT_TIMESTAMP))";
		// Plant 1, 200 days old: the only job expected to be removed.
		sql(job, 579811, 1, -200);
		// Plant 1, only 5 days old: kept.
		sql(job, 579812, 1, -5);
		// 200 days old but plant 2: kept, because the process only cleans its own plant.
		sql(job, 579813, 2, -200);
		// A part and a line under the old job; the asserts below expect both to be removed along
		// with it.
		sql("insert into ABSLOGPROCESSJOBPART (ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID) values (579814, 579811)");
		sql("insert into ABSLOGPROCESSJOBLINE (ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, MESSAGE) values (579815, 579814, 'old')");

		PlantProcess pp = new PlantProcess(579810);
		Main.applicationContext.getBean(IPDPlantProcess.class).load(pp);
		// The service runs inside a server transaction that the test commits; releasing it in
		// finally also covers a run that throws.
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try {
			Main.applicationContext.getBean(ApplicationAccessService.class).runProcessWithinTrans(trans, pp, false, null, null);
			trans.commit();
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}

		// The expected survivors are 579812 (recent) and 579813 (other plant), read back in id
		// order.
		assertEquals(List.of(579812L, 579813L), column("select ABSLOGPROCESSJOB_ID from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID between 579811 and 579813 "
				+ "order by 1").stream().map(v -> ((Number) v).longValue()).toList());
		assertTrue(column("select ABSLOGPROCESSJOBLINE_ID from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBLINE_ID = 579815").isEmpty());
		assertTrue(column("select ABSLOGPROCESSJOBPART_ID from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOBPART_ID = 579814").isEmpty());
		// The plant process row ends at status 2 after the run.
		assertEquals(2, ((Number) column("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 579810").get(0)).intValue());
	}

	@Test
	void gridImportedFromFileMakesTheNamedViewTheUsersLastUsedView() throws Exception {
		IApplicationAccessMgr mgr = Main.applicationContext.getBean(IApplicationAccessMgr.class);
		// A fresh grid with one column; it gets its own shared default view.
		mgr.storeGridAndRelatedData("TestGrid9802", new ArrayList<String>(List.of("code")), null, null);
		Grid grid = mgr.findGridByName("TestGrid9802");
		long userID = AppServer.getInstance().getServerSession().getSysUserProfile().getID();
		// A private view (SHARED 'N') owned by the session's user, with description 'Mine' in
		// language 1 inserted next.
		sql("insert into GRIDVIEW (GRIDVIEW_ID, GRID_ID, SHARED, OWNERUSER_ID) values (579820, ?, 'N', ?)", grid.getID(), userID);
		sql("insert into GRIDVIEW_DESC (GRIDVIEW_ID, LANGUAGE_ID, DESCRIPTION) values (579820, 1, 'Mine')");

		// Imports the grid naming view "Mine"; the asserts show the view with that description
		// becomes the last-used view, recorded for the session user.
		mgr.storeGridAndRelatedDataFromFile("TestGrid9802", null, null, "Mine");

		assertEquals(579820L, mgr.getLastUsedGridViewForGrid(grid.getID()).getView().getID());
		assertEquals(userID, ((Number) column("select SYSTEMUSER_ID from LASTUSEDGRIDVIEW where GRID_ID = ?", grid.getID()).get(0)).longValue());
	}
}
