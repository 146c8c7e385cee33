/*
 * Fills the unset, non-static, non-final, unannotated fields of an object and its superclasses. A
 * field qualifies when its type lies in the obvatia packages and has one of the name patterns
 * below, and it gets the one bean of that type in the Spring context. Found beans are cached per
 * type for the context last used. getPersistenceDelegate instead looks up by generic type on each
 * call.
 */
package obvatia.spring;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.core.ResolvableType;

public final class DependencyInjector {

	private static final Logger log = Logger.getLogger(DependencyInjector.class);
	/**
	 * Marks a failed lookup. It is never cached, so a missing bean is looked up again on every
	 * request.
	 */
	private static final Object NONE = new Object();

	private static volatile ApplicationContext cachedContext;
	private static final Map<Class<?>, Object> beansByType = new ConcurrentHashMap<Class<?>, Object>();

	private DependencyInjector() {
	}

	public static void injectDependencies(Object obj) {
		// With no context in Main, nothing is injected.
		injectDependencies(obj, Main.applicationContext);
	}

	public static void injectDependencies(Object obj, ApplicationContext context) {
		if (obj == null || context == null) {
			return;
		}
		Class<?> c = obj.getClass();
		while (c != null && c != Object.class) {
			for (Field field : c.getDeclaredFields()) {
				if (isInjectable(field)) {
					inject(context, obj, field);
				}
			}
			c = c.getSuperclass();
		}
	}

	static boolean isInjectable(Field field) {
		if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
				|| field.getDeclaredAnnotations().length > 0) {
			return false;
		}
		Class<?> type = field.getType();
		if (type.isPrimitive() || type.isArray() || !type.getName().startsWith("obvatia.")) {
			return false;
		}
		String name = type.getSimpleName();
		// Example: a field typed IPDPlantProcess or IAppServerMgr qualifies; one typed IHeartBeat
		// does not.
		return name.startsWith("IPD") || name.endsWith("Service") || name.endsWith("Mgr") || name.endsWith("PDHelper");
	}

	private static void inject(ApplicationContext context, Object obj, Field field) {
		try {
			field.setAccessible(true);
			// A field that is already set is kept, and a bean is never injected into itself.
			if (field.get(obj) != null) {
				return;
			}
			Object bean = findBean(context, field.getType());
			if (bean != null && bean != obj) {
				field.set(obj, bean);
			}
		} catch (IllegalAccessException ex) {
			log.warn("Cannot inject " + field, ex);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends PersistentObject> IPersistenceDelegate<T> getPersistenceDelegate(Class<T> entityClass) {
		ApplicationContext context = Main.applicationContext;
		if (context == null) {
			throw new IllegalStateException("No application context");
		}
		// Matches beans by generic type and takes the first name when several match.
		String[] names = context.getBeanNamesForType(ResolvableType.forClassWithGenerics(IPersistenceDelegate.class, entityClass));
		if (names.length == 0) {
			throw new IllegalArgumentException("No persistence delegate for " + entityClass.getName());
		}
		return (IPersistenceDelegate<T>) context.getBean(names[0]);
	}

	private static Object findBean(ApplicationContext context, Class<?> type) {
		// Passing a different context empties the cache, so cached beans come only from the
		// context last passed.
		if (cachedContext != context) {
			beansByType.clear();
			cachedContext = context;
		}
		Object bean = beansByType.get(type);
		if (bean == null) {
			bean = lookup(context, type);
			if (bean == NONE) {
				return null;
			}
			beansByType.put(type, bean);
		}
		return bean;
	}

	private static Object lookup(ApplicationContext context, Class<?> type) {
		try {
			Map<String, ?> beans = context.getBeansOfType(type);
			if (beans.isEmpty()) {
				return NONE;
			}
			if (beans.size() == 1) {
				return beans.values().iterator().next();
			}
			// With several beans, getBean by type succeeds only when Spring can pick one, such as
			// a primary bean; otherwise its BeansException leads to NONE and a warning.
			return context.getBean(type);
		} catch (BeansException ex) {
			log.warn("No unique bean for " + type.getName() + ": " + ex.getMessage());
			return NONE;
		}
	}
}
