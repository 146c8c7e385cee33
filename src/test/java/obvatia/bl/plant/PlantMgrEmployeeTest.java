/*
 * Checks the plant manager's employee search and the rights an employee function has to open a
 * dialog. The first test seeds two employees whose functions are allowed and refused the same
 * dialog. It then compares the plain plant listing, the remote-data-container search and the
 * per-employee check. The second test fills the rights table for one dialog, grants a right and
 * fills again.
 */
package obvatia.bl.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static obvatia.ServerTestSupport.sql;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Employee search (with its remote data container) and the dialog rights of an employee function. */
class PlantMgrEmployeeTest {

	private IPlantMgr mgr;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		mgr = Main.applicationContext.getBean(IPlantMgr.class);
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	@Test
	void employeeSearchFindsOnlyEmployeesWhoseFunctionMayOpenTheDialog() throws Exception {
		sql("insert into PLANT (PLANT_ID, CODE, NAME) values (9111, 'E1', 'Employee plant')");
		sql("insert into DIALOGS (DIALOG_ID, CODE, DESCRIPTION) values (9111, 'EMPDLG1', 'Dialog')");
		// Function 9111 may open dialog EMPDLG1 and function 9112 may not; each employee below has
		// one of these functions.
		sql("insert into EMPLOYEEFUNCTIONDIALOGS (EMPLOYEEFUNCTION_ID, DIALOG_ID, ALLOWED) values (9111, 9111, 'Y')");
		sql("insert into EMPLOYEEFUNCTIONDIALOGS (EMPLOYEEFUNCTION_ID, DIALOG_ID, ALLOWED) values (9112, 9111, 'N')");
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, EMPLOYEEFUNCTION_ID) values (9111, 71, 'Allowed', 9111, 9111)");
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, EMPLOYEEFUNCTION_ID) values (9112, 72, 'Refused', 9111, 9112)");

		// The plain plant listing ignores dialog rights and returns both employees.
		assertEquals(2, mgr.getAllEmployeesForPlant(9111).size());
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("EMPLOYEE.PLANT_ID", 1, Long.valueOf(9111), 9);
		// Given a null first argument, the search returns a container with a fixed UUID whose
		// single row is the allowed employee; the container is destroyed before the next checks.
		DTORemoteDataContainerInfo info = mgr.getEmployeeSRCDataContainer(null, sc, "EMPDLG1");
		assertEquals("employeeSearchDataContainer", info.getUUID());
		assertEquals(1, info.getRowCount());
		mgr.destroyEmployeeSRCDataContainer();

		// The employee is found by number given as text. The allowed employee returns its ID 9111,
		// while a refused one or an empty number returns -1.
		assertEquals(9111, mgr.checkEmployeeDialog("71", 9111, System.currentTimeMillis(), "EMPDLG1"));
		assertEquals(-1, mgr.checkEmployeeDialog("72", 9111, System.currentTimeMillis(), "EMPDLG1"));
		assertEquals(-1, mgr.checkEmployeeDialog("", 9111, System.currentTimeMillis(), "EMPDLG1"));
	}

	@SuppressWarnings("unchecked")
	@Test
	void fillingTheDialogTableAddsEveryDialogRefusedAndARightCanThenBeGranted() throws Exception {
		sql("insert into DIALOGS (DIALOG_ID, CODE, DESCRIPTION) values (9121, 'EMPDLG2', 'Dialog')");
		// Function and dialog share ID 9121; filling adds that pair as not allowed.
		mgr.fillDialogsPerEmployeeFunctionTable(9121);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("employeeFunction", 1, Long.valueOf(9121), 9);
		sc.addCondition("dialogs", 1, Long.valueOf(9121), 9);
		ArrayList<EmployeeFunctionDialogs> rows = mgr.getAllDialogsPerEmployeeFunction(sc);
		assertEquals(1, rows.size());
		assertFalse(rows.get(0).isAllowed());

		EmployeeFunctionDialogs efd = (EmployeeFunctionDialogs) mgr.getEmployeeFunctionDialogs(9121, 9121);
		efd.setAllowed(true);
		mgr.updateEmployeeFunctionDialogs(efd);
		assertTrue(((EmployeeFunctionDialogs) mgr.getEmployeeFunctionDialogs(9121, 9121)).isAllowed());

		// Filling again neither duplicates the row nor resets the granted right, so exactly one
		// row remains and it is still allowed.
		mgr.fillDialogsPerEmployeeFunctionTable(9121);
		assertEquals(List.of(true), ((ArrayList<EmployeeFunctionDialogs>) mgr.getAllDialogsPerEmployeeFunction(sc)).stream()
				.map(EmployeeFunctionDialogs::isAllowed).toList());
	}
}
