/*
 * Keeps a fixed set of in-memory caches, chosen by index constants. In each cache a persistent
 * object is stored under its class name plus "#" plus its ID, and any other value is stored under
 * the caller's own key. addToCache stores the result of clone() and marks the object as cached,
 * and copyValues later copies that stored object's fields into another instance by reflection.
 * removeFromCaches drops an object from every cache and clears its cached flag.
 */
package obvatia.cache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import obvatia.bl.PersistentObject;

public class CacheManager {

	/**
	 * These index into the caches array; any index outside 0 to NO_CACHES-1 makes getCache throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int OBJECTS = 1;
	public static final int PROC_INVOICE_JOB = 2;

	public static final int NO_CACHES = 6;

	public static class Cache {

		private final Map<Object, Object> entries = new HashMap<Object, Object>();

		/**
		 * For example, a Customer with ID 42 gets the key "obvatia.bl.customer.Customer#42", so
		 * equal IDs of different classes do not collide.
		 */
		private static Object keyOf(PersistentObject po) {
			return po.getClass().getName() + "#" + po.getID();
		}

		public boolean isCached(PersistentObject po) {
			return po != null && entries.containsKey(keyOf(po));
		}

		public boolean isCached(Object key) {
			if (key instanceof PersistentObject) {
				return isCached((PersistentObject) key);
			}
			return entries.containsKey(key);
		}

		public void addToCache(PersistentObject po) throws CloneNotSupportedException {
			if (po == null) {
				return;
			}
			// The clone is stored, not the caller's object, and the caller's object is the one
			// marked as cached.
			PersistentObject copy = (PersistentObject) po.clone();
			entries.put(keyOf(po), copy);
			po.setCached(true);
		}

		public void addToCache(Object key, Object value) {
			entries.put(key, value);
		}

		public Object get(Object key) {
			return entries.get(key);
		}

		public void copyValues(PersistentObject target, long id) throws IllegalAccessException {
			// The key is built the same way as in keyOf, so it finds an entry only when target is
			// of exactly the cached class.
			Object source = entries.get(target.getClass().getName() + "#" + id);
			if (source == null) {
				return;
			}
			copyFields(source, target);
			target.setCached(true);
		}

		public void remove(PersistentObject po) {
			entries.remove(keyOf(po));
		}

		public void clear() {
			entries.clear();
		}
	}

	private final Cache[] caches = new Cache[NO_CACHES];
	public CacheManager() {
		for (int i = 0; i < NO_CACHES; i++) {
			caches[i] = new Cache();
		}
	}

	public Cache getCache(int index) {
		return caches[index];
	}

	public void removeFromCaches(PersistentObject po) {
		for (Cache cache : caches) {
			cache.remove(po);
		}
		po.setCached(false);
	}

	public void clear() {
		for (Cache cache : caches) {
			cache.clear();
		}
	}

	/**
	 * Walks from the source's class up to, but not including, Object, copying every field that is
	 * neither static nor final. Field.set throws IllegalArgumentException when target is not an
	 * instance of a field's declaring class.
	 */
	static void copyFields(Object source, Object target) throws IllegalAccessException {
		Class<?> c = source.getClass();
		while (c != null && c != Object.class) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
					continue;
				}
				f.setAccessible(true);
				f.set(target, f.get(source));
			}
			c = c.getSuperclass();
		}
	}
}
