/*
 * Loads images from class-path resources once and serves them from a cache kept by the single
 * shared instance.
 */
package obvatia.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class ABSIconProvider {

	private static final ABSIconProvider instance = new ABSIconProvider();

	private final Map<String, Image> images = new HashMap<String, Image>();

	private ABSIconProvider() {
	}

	public static ABSIconProvider getInstance() {
		return instance;
	}

	public synchronized Image getImage(String resource) {
		// Missing resources are cached as null as well, so the lookup is not repeated. Names
		// without a leading '/' resolve relative to this class's package.
		if (!images.containsKey(resource)) {
			URL url = ABSIconProvider.class.getResource(resource);
			images.put(resource, url == null ? null : Toolkit.getDefaultToolkit().getImage(url));
		}
		return images.get(resource);
	}
}
