/*
 * Base for manager classes. It gives each one a logger named after the concrete class, the current
 * session, a message bundle in the session's language and a bulk read of any persistent type
 * through that type's persistence delegate.
 */
package obvatia.bl;

import java.util.ArrayList;
import java.util.Locale;

import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.delivery.StockCountingService;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import org.apache.log4j.Logger;

public abstract class GenericManager {

	protected static final String BUNDLE_NAME = "ServerMessages_Res";

	protected final Logger logger = Logger.getLogger(getClass());

	protected ApplicationAccessService applicationAccessService;
	protected PlantService plantService;
	protected StockCountingService stockCountingService;

	protected Session getSession() {
		return AppServer.getCurrentSession();
	}

	protected ABSResourceBundle getResourceBundle() {
		return getResourceBundle(BUNDLE_NAME);
	}

	protected ABSResourceBundle getResourceBundle(String bundleName) {
		Session session = getSession();
		// Without a current session, the bundle falls back to the JVM default locale.
		return ABSResourceBundle.getBundle(bundleName, session == null ? Locale.getDefault() : session.getLocale());
	}

	protected <T extends PersistentObject> ArrayList<T> genericGetAll(SelectionCriteria sc, Class<T> entityClass)
			throws ServerArchipelException {
		// The delegate is looked up by entity class on every call, and the selection criteria are
		// passed through unchanged.
		return DependencyInjector.getPersistenceDelegate(entityClass).getCollection(sc);
	}
}
