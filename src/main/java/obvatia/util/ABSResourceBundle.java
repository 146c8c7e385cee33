/*
 * Wraps a ResourceBundle so that lookups never throw. A missing bundle or a missing key is logged
 * as a warning, and the key itself is returned as the text.
 */
package obvatia.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class ABSResourceBundle {

	private static final Logger log = Logger.getLogger(ABSResourceBundle.class);

	private final ResourceBundle bundle;
	private final String name;

	private ABSResourceBundle(String name, ResourceBundle bundle) {
		this.name = name;
		this.bundle = bundle;
	}

	public static ABSResourceBundle getBundle(String name) {
		return getBundle(name, Locale.getDefault());
	}

	public static ABSResourceBundle getBundle(String name, Locale locale) {
		ResourceBundle rb = null;
		try {
			// This lookup reads .properties files only and does not fall back to the default
			// locale. If it fails, the standard lookup for the root locale is tried instead.
			rb = ResourceBundle.getBundle(name, locale == null ? Locale.getDefault() : locale,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		} catch (MissingResourceException ex) {
			try {
				rb = ResourceBundle.getBundle(name, Locale.ROOT);
			} catch (MissingResourceException ex2) {
				log.warn("Resource bundle " + name + " not found");
			}
		}
		// A null bundle is kept, so every getString on the result logs a warning and returns its
		// key.
		return new ABSResourceBundle(name, rb);
	}

	public String getString(String key) {
		if (bundle != null && bundle.containsKey(key)) {
			return bundle.getString(key);
		}
		log.warn("Missing key " + key + " in " + name);
		return key;
	}
}
