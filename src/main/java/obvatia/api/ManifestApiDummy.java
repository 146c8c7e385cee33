package obvatia.api;

/**
 * Marker class: AppServer loads it so that the manifest of the jar holding the API classes can be
 * read for its version.
 */
public class ManifestApiDummy {

	public ManifestApiDummy() {
	}
}
