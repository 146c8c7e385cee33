package obvatia.common;

/**
 * Marker class: AppServer loads it so that the manifest of the jar holding the common classes can
 * be read for its version.
 */
public class ManifestCommonDummy {

	public ManifestCommonDummy() {
	}
}
