/*
 * CHECKUSER web service function. It looks up the system user by the request's user name and
 * password through the injected profile data access. An InvalidSysUserException, a missing user, a
 * negative ID, a null name or an inactive user all end in ABS004 with the user name appended. A
 * valid user is returned as one CHECKUSER item holding its ID and its name, given twice.
 */
package obvatia.bl.webservice.process;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.spring.DependencyInjector;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceItem;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceRequest;

/**
 * CHECKUSER: checks the user name and password of an active system user and returns the user.
 */
public class ProcessCheckUser extends WebServiceProcess {

	private IPDSysUserProfile pdSysUserProfile;

	public ProcessCheckUser() {
		// Fills pdSysUserProfile and any other injected fields, which execute needs.
		DependencyInjector.injectDependencies(this);
	}

	@Override
	protected String execute(Session session, Transaction trans, ABSServiceRequest request,
			ProxyCallbackProgressListener proxyPL) throws Exception {
		String userName = required(request.getUserName(), "UserName");
		SysUserProfile user;
		try {
			user = pdSysUserProfile.findSysUser(trans, userName, request.getPassword());
		} catch (InvalidSysUserException e) {
			// An invalid user is handled the same as no match, so every rejection gives the same
			// ABS004 answer.
			user = null;
		}
		if (user == null || user.getID() < 0 || user.getName() == null || !user.isActive()) {
			throw new ABSWebServiceException("ABS004", "", " " + userName);
		}
		return convertUserToXML(user);
	}

	/**
	 * A null user gives an empty CHECKUSER list; otherwise one item carries the ID and the name in
	 * two places.
	 */
	public static String convertUserToXML(SysUserProfile user) throws JAXBException {
		List<ABSServiceItem> items = new ArrayList<ABSServiceItem>();
		if (user != null) {
			items.add(newItem(user.getID(), user.getName(), user.getName(), null));
		}
		return listToXML("CHECKUSER", items, false);
	}
}
