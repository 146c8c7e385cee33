/*
 * Inserts a system user with an OOSALLOWED value of 2 directly into SYSTEMUSER. It then reads the
 * user back through the user list DAO with a login name condition, stores that listed object
 * through the access manager, and checks that the column still holds 2. If the value were dropped
 * between the list read and the update, the column would show a different number after the store.
 */
package obvatia.dal.applicationaccess;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.util.ABSCripto;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** System users as the user list reads them and the user screen stores them back. */
class PDSysUserProfileTest {

	/**
	 * Each test runs inside a bound server session, and unbind drops it again so the next test
	 * starts without one.
	 */
	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	@Test
	void listedUserKeepsItsOosAllowedWhenStoredBack() throws Exception {
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, "
				+ "LOCKEDOUT, INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (579701, 1, 1, 'TOOSALLOWED', ?, 'TOOSALLOWED', 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 2)",
				ABSCripto.encryptPassword("pw"));
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("loginname", 1, "TOOSALLOWED", 9);
		ArrayList<SysUserProfile> users = Main.applicationContext.getBean(IPDSysUserProfile.class).getCollection(sc);
		assertEquals(1, users.size());
		assertEquals(2, users.get(0).getOosAllowed());

		// The object stored here is the one the list returned, not one loaded by ID, so only
		// fields the list read fills in can survive the update.
		Main.applicationContext.getBean(IApplicationAccessMgr.class).updateSystemUser(users.get(0));
		assertEquals(2L, ((Number) column("select OOSALLOWED from SYSTEMUSER where SYSTEMUSER_ID = 579701").get(0)).longValue());
	}
}
