/*
 * Persisted record of one web portal event: the WEBUser, the session id string, an event type kept
 * as free text and a java.sql.Timestamp for when it happened. All four fields are stored as given,
 * without checks.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WEBUser;

public class WebPortalEvent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WEBUser webUser;
	private String sessionID;
	private String eventType;
	private Timestamp eventDate;

	public WebPortalEvent() {
	}

	public WebPortalEvent(long id) {
		super(id);
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public Timestamp getEventDate() {
		return eventDate;
	}

	public void setEventDate(Timestamp eventDate) {
		this.eventDate = eventDate;
	}
}
