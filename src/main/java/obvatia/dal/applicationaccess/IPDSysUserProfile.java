/*
 * Declares the system user profile operations beyond IPersistenceDelegate. It covers finding a
 * user by name, with or without a password, logout and forced password change updates for a user
 * or user group, counts and plant lists for user groups, and name, language and employee-based
 * lookups. Each method takes the caller's Transaction.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSysUserProfile extends IPersistenceDelegate<SysUserProfile> {

	/**
	 * One of two overloads: this one matches on both userName and password, the other on userName
	 * alone.
	 */
	SysUserProfile findSysUser(Transaction trans, String userName, String password) throws ServerArchipelException;

	SysUserProfile findSysUser(Transaction trans, String userName) throws ServerArchipelException;

	SysUserProfile getABSSysUser(Transaction trans) throws ServerArchipelException;

	void updateUserForLogOut(Transaction trans, long systemUserID) throws ServerArchipelException;

	int getNumberOfUsersWithNoPasswordSetForUserGroup(Transaction trans, long userGroupID) throws ServerArchipelException;

	ArrayList getPlantsForUserGroup(Transaction trans, long userGroupID) throws ServerArchipelException;

	/**
	 * Works on a whole user group at once, not on a single user.
	 */
	void updateUsersForChangePasswordNextLogin(Transaction trans, long userGroupID) throws ServerArchipelException;

	String getUserNameByID(Transaction trans, long sysUserID) throws ServerArchipelException;

	Language getLanguageFromSystemUser(Transaction trans, String userName) throws ServerArchipelException;

	/**
	 * The key is passed as value; checkMobileDevice narrows the lookup further.
	 */
	SysUserProfile getSystemUserByEmployee(Transaction trans, long value, boolean checkMobileDevice) throws ServerArchipelException;

}
