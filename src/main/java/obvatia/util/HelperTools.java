/*
 * Ensures a folder exists, creating any missing parents. Returns false for null, empty or failed
 * creation.
 */
package obvatia.util;

import java.io.File;

public final class HelperTools {

	private HelperTools() {
	}

	public static boolean makeFolder(String folder) {
		if (folder == null || folder.isEmpty()) {
			return false;
		}
		File dir = new File(folder);
		return dir.isDirectory() || dir.mkdirs();
	}
}
