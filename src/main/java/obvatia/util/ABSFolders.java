/*
 * Builds folder paths under one home folder, which is the obvatia.home system property or, when
 * that is unset, the working directory. The property is read only once, when the lazily created
 * shared instance is first requested.
 */
package obvatia.util;

import java.io.File;

public final class ABSFolders {

	private static ABSFolders instance;

	private final String homeFolder;

	private ABSFolders(String homeFolder) {
		this.homeFolder = homeFolder;
	}

	public static synchronized ABSFolders getInstance() {
		if (instance == null) {
			instance = new ABSFolders(System.getProperty("obvatia.home", System.getProperty("user.dir")));
		}
		return instance;
	}

	private String sub(String name) {
		return homeFolder + File.separator + name;
	}

	public String getLogFolder() {
		return sub("log");
	}

	public String getPrintJobsFolder() {
		return sub("printjobs");
	}

	/**
	 * Unlike the other getters, this path ends with a separator, so a file name can be appended
	 * directly.
	 */
	public String getPrintJobsFolder(String plantCode) {
		return getPrintJobsFolder() + File.separator + plantCode + File.separator;
	}

	public String getSQLScriptsFolder() {
		return sub("sql");
	}

	public String getSQLScriptsCreateDatabaseFolder() {
		return sub("sql" + File.separator + "createdatabase");
	}
}
