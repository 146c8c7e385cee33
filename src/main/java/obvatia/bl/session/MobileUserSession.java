/*
 * Session for a user who logged in from a mobile device, holding that device as well. The profile
 * goes to Session, which copies the profile's single-task flag and language.
 */
package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.MobileDevice;

/**
 * Session of a user logged in from a mobile device.
 */
public class MobileUserSession extends Session {

	private static final long serialVersionUID = 1L;

	private final MobileDevice mobileDevice;

	public MobileUserSession(long sessionID, SysUserProfile sysUserProfile, MobileDevice mobileDevice) {
		super(sessionID, sysUserProfile);
		this.mobileDevice = mobileDevice;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}
}
