/*
 * Returns a fixed JBCL version string.
 */
package obvatia.util;

public final class ABSVersions {

	private static final String JBCL_VERSION = "3.3";

	private ABSVersions() {
	}

	public static String getJbclVersion() {
		return JBCL_VERSION;
	}
}
