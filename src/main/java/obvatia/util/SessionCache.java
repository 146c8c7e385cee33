/*
 * Per-session store of values keyed by owner class and key. The static helpers pick the cache of
 * the session AppServer reports as current, or one shared cache for every caller without a
 * session.
 */
package obvatia.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;

public class SessionCache implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final SessionCache NO_SESSION_CACHE = new SessionCache();

	private final Map<String, Object> variables = new HashMap<String, Object>();

	public synchronized Object get(Class<?> owner, String key) {
		// Keys are the owner's class name, #, and the key, e.g. owner SessionCache and key x give
		// obvatia.util.SessionCache#x, so equal keys of different owners never clash.
		return variables.get(owner.getName() + "#" + key);
	}

	public synchronized boolean contains(Class<?> owner, String key) {
		return variables.containsKey(owner.getName() + "#" + key);
	}

	public synchronized void put(Class<?> owner, String key, Object value) {
		variables.put(owner.getName() + "#" + key, value);
	}

	public synchronized void clear() {
		variables.clear();
	}

	private static SessionCache current() {
		Session session = null;
		try {
			session = AppServer.getCurrentSession();
		} catch (NoSuchElementException ex) {
			session = null;
		}
		return session == null ? NO_SESSION_CACHE : session.getSessionCache();
	}

	public static void setSessionVariable(Class<?> owner, String key, Object value) {
		current().put(owner, key, value);
	}

	public static Object getSessionVariable(Class<?> owner, String key) {
		return current().get(owner, key);
	}

	public static Object getSessionVariable(Class<?> owner, String key, Object defaultValue) {
		SessionCache cache = current();
		// Holding the cache lock across contains and get keeps the answer consistent, and a key
		// stored with null returns null rather than the default.
		synchronized (cache) {
			return cache.contains(owner, key) ? cache.get(owner, key) : defaultValue;
		}
	}
}
