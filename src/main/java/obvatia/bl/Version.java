package obvatia.bl;

import java.io.IOException;
import java.io.Serializable;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import obvatia.api.ManifestApiDummy;
import obvatia.bl.session.AppServer;
import obvatia.common.ManifestCommonDummy;
import obvatia.exceptions.JarNotFoundException;

import org.apache.log4j.Logger;

/**
 * A version "major.minor.release[.revision]". The versions of the server parts come from the
 * Implementation-Version of the manifest of the jar that holds them, or from the version given on
 * the command line; the database version from the column names of ABSSOLUTEDBVERSION.
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Components read by {@link #fillVersion(Logger, int)}: the package each one ships. */
	public static final int SNMP_AGENT = 13;
	public static final int FAX_API = 14;
	public static final int MAIL_API = 15;
	public static final int TOOLS = 16;

	private static Version versionManualArgument;

	private int major;
	private int minor;
	private int release;
	private int revision;
	private int revisionOfPatch;

	public Version() {
	}

	public Version(String version) {
		setVersion(version);
	}

	public static Version getVersionManualArgument() {
		return versionManualArgument;
	}

	public static void setVersionManualArgument(Version version) {
		versionManualArgument = version;
	}

	/**
	 * The version of the running server as clients are told it.
	 */
	public static String getServerVersion() {
		return AppServer.getInstance().getServerVersion();
	}

	public static ArrayList<Version> fillServerImplVersion(Logger log) throws JarNotFoundException {
		return fillPartVersion(log, AppServer.class, "server");
	}

	public static ArrayList<Version> fillServerApiVersion(Logger log) throws JarNotFoundException {
		return fillPartVersion(log, ManifestApiDummy.class, "server api");
	}

	public static ArrayList<Version> fillServerCommonVersion(Logger log) throws JarNotFoundException {
		return fillPartVersion(log, ManifestCommonDummy.class, "server common");
	}

	/**
	 * The resources ship in the server jar; a version given on the command line stands for them.
	 */
	public static Version fillResourcesVersion(Logger log, Version versionManualArgument) throws JarNotFoundException {
		if (versionManualArgument != null) {
			return versionManualArgument.copy();
		}
		String version = readImplementationVersion(resourceOf("ServerMessages_Res.properties"));
		if (version == null) {
			throw new JarNotFoundException("No version found for the server resources");
		}
		if (log != null) {
			log.info("Resources version " + version);
		}
		return new Version(version);
	}

	/**
	 * The version of an outside component. The SNMP agent is optional: null when it is not
	 * there. Any other missing component gives a blank version, which the checks refuse.
	 */
	public static ArrayList<Version> fillVersion(Logger log, int component) {
		String packageName = componentPackage(component);
		URL location = packageName == null ? null : resourceOf(packageName.replace('.', '/') + "/");
		String version = readImplementationVersion(location);
		if (version == null && location != null && versionManualArgument != null) {
			// built with the server, not from a jar: the version given on the command line stands for it
			version = versionManualArgument.toString();
		}
		if (version == null && component == SNMP_AGENT) {
			return null;
		}
		if (version == null && log != null) {
			log.warn("No version found for " + packageName);
		}
		ArrayList<Version> result = new ArrayList<Version>(1);
		result.add(version == null ? new Version() : new Version(version));
		return result;
	}

	/**
	 * True when the list holds a base version and, if there is one, a patch of that same version
	 * with a higher revision (revisions are compared unless noRevision).
	 */
	public static boolean compareBaseAndPatchVersions(ArrayList<Version> versions, boolean noRevision) {
		if (versions == null || versions.isEmpty()) {
			return false;
		}
		if (versions.size() == 1) {
			return true;
		}
		Version base = versions.get(0);
		Version patch = versions.get(1);
		return base.equals(patch) && (noRevision || base.getRevision() < patch.getRevision());
	}

	/**
	 * True when a component (base [, patch]) fits the server (base [, patch]): the bases agree
	 * and, when both have a patch, the patches agree; revisions count unless noRevision.
	 */
	public static boolean compareVersions(ArrayList<Version> serverVersions, ArrayList<Version> componentVersions,
			boolean noRevision) {
		if (serverVersions == null || serverVersions.isEmpty() || componentVersions == null
				|| componentVersions.isEmpty()) {
			return false;
		}
		if (!sameVersion(serverVersions.get(0), componentVersions.get(0), noRevision)) {
			return false;
		}
		if (serverVersions.size() > 1 && componentVersions.size() > 1) {
			return sameVersion(serverVersions.get(1), componentVersions.get(1), noRevision);
		}
		return true;
	}

	private static boolean sameVersion(Version v1, Version v2, boolean noRevision) {
		return v1.equals(v2) && (noRevision || v1.getRevision() == v2.getRevision());
	}

	private static ArrayList<Version> fillPartVersion(Logger log, Class<?> marker, String part)
			throws JarNotFoundException {
		String version = readImplementationVersion(resourceOf(marker.getName().replace('.', '/') + ".class"));
		if (version == null) {
			throw new JarNotFoundException("No version found for the " + part + " (" + marker.getPackage().getName()
					+ "); start the server from its jar or give the version on the command line");
		}
		if (log != null) {
			log.info("Version of the " + part + ": " + version);
		}
		ArrayList<Version> result = new ArrayList<Version>(1);
		result.add(new Version(version));
		return result;
	}

	private static String componentPackage(int component) {
		switch (component) {
		case SNMP_AGENT:
			return "obvatia.snmp";
		case FAX_API:
			return "obvatia.fax";
		case MAIL_API:
			return "obvatia.mail";
		case TOOLS:
			return "obvatia.tools";
		default:
			return null;
		}
	}

	private static URL resourceOf(String path) {
		ClassLoader cl = Version.class.getClassLoader();
		return cl == null ? null : cl.getResource(path);
	}

	private static String readImplementationVersion(URL location) {
		if (location == null || !"jar".equals(location.getProtocol())) {
			return null;
		}
		try {
			URLConnection connection = location.openConnection();
			connection.setUseCaches(false);
			JarFile jar = ((JarURLConnection) connection).getJarFile();
			try {
				Manifest manifest = jar.getManifest();
				if (manifest == null) {
					return null;
				}
				return manifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
			} finally {
				jar.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public void setVersion(String version) {
		major = 0;
		minor = 0;
		release = 0;
		revision = 0;
		if (version == null) {
			return;
		}
		String[] parts = version.trim().split("[.]");
		major = parts.length > 0 ? numberIn(parts[0]) : 0;
		minor = parts.length > 1 ? numberIn(parts[1]) : 0;
		release = parts.length > 2 ? numberIn(parts[2]) : 0;
		revision = parts.length > 3 ? numberIn(parts[3]) : 0;
	}

	/**
	 * The database version: the number in each of the two or three column names.
	 */
	public void setDBVersion(String majorColumn, String minorColumn, String releaseColumn) {
		major = numberIn(majorColumn);
		minor = numberIn(minorColumn);
		release = releaseColumn == null ? 0 : numberIn(releaseColumn);
		revision = 0;
	}

	/**
	 * The database product version, e.g. "19.0.0.0.0".
	 */
	public void setOracleVersion(String version) {
		setVersion(version);
	}

	private static int numberIn(String text) {
		if (text == null) {
			return 0;
		}
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isDigit(c)) {
				digits.append(c);
			} else if (digits.length() > 0) {
				break;
			}
		}
		return digits.length() == 0 ? 0 : Integer.parseInt(digits.toString());
	}

	public String getMajor() {
		return String.valueOf(major);
	}

	public String getMinor() {
		return String.valueOf(minor);
	}

	public String getRelease() {
		return String.valueOf(release);
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public int getRevisionOfPatch() {
		return revisionOfPatch;
	}

	public void setRevisionOfPatch(int revisionOfPatch) {
		this.revisionOfPatch = revisionOfPatch;
	}

	public Version copy() {
		Version v = new Version();
		v.major = major;
		v.minor = minor;
		v.release = release;
		v.revision = revision;
		v.revisionOfPatch = revisionOfPatch;
		return v;
	}

	/**
	 * Versions are equal when major, minor and release are; the revision is compared apart.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Version)) {
			return false;
		}
		Version other = (Version) obj;
		return major == other.major && minor == other.minor && release == other.release;
	}

	@Override
	public int hashCode() {
		return (major * 31 + minor) * 31 + release;
	}

	/**
	 * @param withRelease
	 *            add the release number
	 * @param addRevision
	 *            add the revision
	 * @param shortRevision
	 *            the revision as ".15" instead of " Rev. 15"
	 */
	public String toString(boolean withRelease, boolean addRevision, boolean shortRevision) {
		StringBuilder sb = new StringBuilder();
		sb.append(major).append('.').append(minor);
		if (withRelease) {
			sb.append('.').append(release);
		}
		if (addRevision) {
			sb.append(shortRevision ? "." : " Rev. ").append(revision);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toString(true, revision > 0, true);
	}
}
