/*
 * Persistence contract for WEBUser. It adds lookups by login name (returning a WEBUser or an
 * LAWebUserDTO), user lists per customer, the departments a web user has for one customer or
 * overall, and an update of a user's phone id.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.la.LAWebUserDTO;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWEBUser extends IPersistenceDelegate<WEBUser> {

	WEBUser getWEBUserByLoginName(Transaction trans, String loginName) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so callers must cast its elements themselves.
	 */
	ArrayList getWebUsersPerCustomer(Transaction trans, long customerID) throws ServerArchipelException;

	ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(Transaction trans, long webUserID, long customerID)
			throws ServerArchipelException;

	boolean existsDepartmentsForWEBUserAndCustomer(Transaction trans, long webUserID, long customerID)
			throws ServerArchipelException;

	ArrayList getWebUserDepartments(Transaction trans, long webUserID) throws ServerArchipelException;

	void updatePhoneId(Transaction trans, long webUserID, String phoneID, boolean setPhoneID, boolean resetOthers)
			throws ServerArchipelException;

	LAWebUserDTO getWebUserLALogin(Transaction trans, String loginName) throws ServerArchipelException;
}
