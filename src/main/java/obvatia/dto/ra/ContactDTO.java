/*
 * Serializable contact record: a replied flag, int prioriy and status, follow-up and contact
 * notes, and IDs for resolution, cause, category and contact person. It also holds a long new
 * date, a number, an original ID and a customer ID. All numeric fields start at 0, the strings at
 * null and the flag at false. The resolution, cause and category IDs are plain longs, and nothing
 * here looks up the matching ContactResolutionDTO, ContactCauseDTO or ContactCategoryDTO entries.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean replied;
	private int prioriy;
	/**
	 * An int code; this type defines no allowed range.
	 */
	private int status;
	private String followUpNotes;
	private String contactNotes;
	private long resolution_ID;
	private long cause_ID;
	private long category_ID;
	private long contactPerson_ID;
	/**
	 * A long rather than a date type, so its unit and epoch are whatever the caller sets.
	 */
	private long newDate;
	private long number;
	private long originalID;
	private long customerID;

	public ContactDTO() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getOriginalID() {
		return originalID;
	}

	public void setOriginalID(long originalID) {
		this.originalID = originalID;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public long getNewDate() {
		return newDate;
	}

	public void setNewDate(long newDate) {
		this.newDate = newDate;
	}

	public long getContactPerson_ID() {
		return contactPerson_ID;
	}

	public void setContactPerson_ID(long contactPerson_ID) {
		this.contactPerson_ID = contactPerson_ID;
	}

	public long getCategory_ID() {
		return category_ID;
	}

	public void setCategory_ID(long category_ID) {
		this.category_ID = category_ID;
	}

	public long getCause_ID() {
		return cause_ID;
	}

	public void setCause_ID(long cause_ID) {
		this.cause_ID = cause_ID;
	}

	public long getResolution_ID() {
		return resolution_ID;
	}

	public void setResolution_ID(long resolution_ID) {
		this.resolution_ID = resolution_ID;
	}

	public String getContactNotes() {
		return contactNotes;
	}

	public void setContactNotes(String contactNotes) {
		this.contactNotes = contactNotes;
	}

	public String getFollowUpNotes() {
		return followUpNotes;
	}

	public void setFollowUpNotes(String followUpNotes) {
		this.followUpNotes = followUpNotes;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPrioriy() {
		return prioriy;
	}

	public void setPrioriy(int prioriy) {
		this.prioriy = prioriy;
	}

	public boolean isReplied() {
		return replied;
	}

	public void setReplied(boolean replied) {
		this.replied = replied;
	}
}
