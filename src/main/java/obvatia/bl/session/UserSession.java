/*
 * Fixed snapshot of a Session, taken once in the constructor; later changes to the Session do not
 * reach it. Every field is final, and the locale is stored as the Session computed it at copy time
 * rather than derived again from the language.
 */
package obvatia.bl.session;

import java.io.Serializable;
import java.util.Locale;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;

/**
 * The client's copy of a server session: what a login hands back and what scans record as their
 * author.
 */
public class UserSession implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The Session's objectID; getObjectID and getSessionID both return it.
	 */
	private final long sessionID;
	private final String sessionUUID;
	private final SysUserProfile sysUserProfile;
	private final BusinessUnit businessUnit;
	private final Workstation workstation;
	private final Language language;
	/**
	 * Stored result of Session.getLocale at construction, so it can differ from what the stored
	 * language would give under another JVM default.
	 */
	private final Locale locale;
	private final boolean singleTaskSysUser;
	private final boolean expired;

	/**
	 * The session must not be null; each field is read from it once here.
	 */
	public UserSession(Session session) {
		this.sessionID = session.getObjectID();
		this.sessionUUID = session.getSessionUUID();
		this.sysUserProfile = session.getSysUserProfile();
		this.businessUnit = session.getCurrentBusinessUnit();
		this.workstation = session.getWorkstation();
		this.language = session.getCurrentLanguage();
		this.locale = session.getLocale();
		this.singleTaskSysUser = session.isSingleTaskSysUser();
		this.expired = session.isExpired();
	}

	public long getObjectID() {
		return sessionID;
	}

	public long getSessionID() {
		return sessionID;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public SysUserProfile getSysUserProfile() {
		return sysUserProfile;
	}

	/**
	 * -1 when the snapshot has no profile.
	 */
	public long getSysUserID() {
		return sysUserProfile == null ? -1L : sysUserProfile.getID();
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	/**
	 * Same value as getBusinessUnit.
	 */
	public BusinessUnit getCurrentBusinessUnit() {
		return businessUnit;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public Language getCurrentLanguage() {
		return language;
	}

	public Locale getLocale() {
		return locale;
	}

	public boolean isSingleTaskSysUser() {
		return singleTaskSysUser;
	}

	/**
	 * The licence of the server has run out.
	 */
	public boolean isExpired() {
		return expired;
	}
}
