/*
 * Base for method objects. Each one gets its dependencies injected when built, plus a per-class
 * logger, the current session and the server message bundle.
 */
package obvatia.bl;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSResourceBundle;

import org.apache.log4j.Logger;

public abstract class MethodObject {

	protected final Logger logger = Logger.getLogger(getClass());

	protected MethodObject() {
		// Runs inside the base constructor, so it comes before the subclass's field initializers
		// and constructor body.
		DependencyInjector.injectDependencies(this);
	}

	protected Session getSession() {
		return AppServer.getCurrentSession();
	}

	protected ABSResourceBundle getResourceBundle() {
		Session session = getSession();
		return ABSResourceBundle.getBundle("ServerMessages_Res", session == null ? java.util.Locale.getDefault() : session.getLocale());
	}
}
