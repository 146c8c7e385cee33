/*
 * Base for service classes. Like the manager base, it supplies a per-class logger, the current
 * session and a localized message bundle, and it adds loading a single persistent object by ID.
 */
package obvatia.bl;

import java.util.Locale;

import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.customer.ContractService;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.StockCountingService;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSResourceBundle;

import org.apache.log4j.Logger;

public abstract class GenericService {

	protected static final String BUNDLE_NAME = "ServerMessages_Res";

	protected final Logger logger = Logger.getLogger(getClass());

	protected ApplicationAccessService applicationAccessService;
	protected DeliveryService deliveryService;
	protected GarmentService garmentService;
	protected StockCountingService stockCountingService;
	protected ContractService contractService;
	protected StockRoomService stockRoomService;

	protected Session getSession() {
		return AppServer.getCurrentSession();
	}

	protected ABSResourceBundle getResourceBundle() {
		return getResourceBundle(BUNDLE_NAME);
	}

	protected ABSResourceBundle getResourceBundle(String bundleName) {
		Session session = getSession();
		// Uses the session's locale, or the JVM default locale when no session is current.
		return ABSResourceBundle.getBundle(bundleName, session == null ? Locale.getDefault() : session.getLocale());
	}

	protected <T extends PersistentObject> T genericLoad(Transaction trans, long id, Class<T> entityClass)
			throws ServerArchipelException {
		T obj;
		try {
			// The entity class needs a no-argument constructor that reflection can reach. Any
			// reflective failure becomes an IllegalArgumentException that names the class.
			obj = entityClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException("Cannot create " + entityClass.getName(), ex);
		}
		// The ID is set first so the delegate's load knows which row to read into this fresh
		// instance, and that same instance is then returned.
		obj.setID(id);
		DependencyInjector.getPersistenceDelegate(entityClass).load(trans, obj);
		return obj;
	}
}
