/*
 * Persistent web login account with a language, a plant, an email address, a login name, an active
 * flag and a phone id. The flag defaults to false, so a new user is inactive until setActive(true)
 * is called. None of the strings is checked here for format, emptiness or uniqueness.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class WEBUser extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Language language;
	private Plant plant;
	private String emailAddress;
	private String loginName;
	private boolean active;
	private String phoneID;

	public WEBUser() {
	}

	public WEBUser(long id) {
		super(id);
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getPhoneID() {
		return phoneID;
	}

	public void setPhoneID(String phoneID) {
		this.phoneID = phoneID;
	}
}
