/*
 * Holds one customer contact record: the business unit, the customer link, a call number, and the
 * category, cause and resolution lookups. It also keeps the contact person, notes, and the dates
 * and users for each stage the contact passes through, along with status, priority, a route-list
 * flag and an optional billing Stop. There is no logic; every field is set and read independently,
 * so any consistency between related fields is up to the callers.
 */
package obvatia.bl.applicationaccess;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;

public class Contact extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private CustomerLink customerLink;
	/**
	 * A long that defaults to 0; nothing here assigns or increments it.
	 */
	private long callNumber;
	/**
	 * Category, cause and resolution are separate lookup objects, and each of their classes
	 * carries its own default flag.
	 */
	private ContactCategory contactCategory;
	private ContactCause contactCause;
	private ContactResolution contactResolution;
	/**
	 * The person is kept both as an object and as a free name with nothing keeping the two in
	 * step, so the name can be filled while contactPerson is null.
	 */
	private ContactPerson contactPerson;
	private String contactPersonName;
	private String contactNotes;
	private String followUpNotes;
	/**
	 * These three are java.sql.Date, which is meant for day-only values, whereas followUpdate
	 * below is a Timestamp that also carries the time of day.
	 */
	private Date newDate;
	private Date inprogressDate;
	private Date closeDate;
	private Timestamp followUpdate;
	/**
	 * Each of the four user roles pairs a SysUserProfile with a separate name string, and setting
	 * one does not update the other.
	 */
	private SysUserProfile createdByUser;
	private String createdByUserName;
	private SysUserProfile followUpByUser;
	private String followUpByUserName;
	private SysUserProfile inProgressByUser;
	private String inProgressByUserName;
	private SysUserProfile closedByUser;
	private String closedByUserName;
	/**
	 * Plain ints with no range or transition rules here; setStatus does not fill the matching date
	 * or user fields.
	 */
	private int status;
	private int priority;
	/**
	 * Defaults to false.
	 */
	private boolean showOnRouteList;
	/**
	 * May stay null; nothing here requires a stop.
	 */
	private Stop stop;

	public Contact() {
	}

	public Contact(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public long getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(long callNumber) {
		this.callNumber = callNumber;
	}

	public ContactCategory getContactCategory() {
		return contactCategory;
	}

	public void setContactCategory(ContactCategory contactCategory) {
		this.contactCategory = contactCategory;
	}

	public ContactCause getContactCause() {
		return contactCause;
	}

	public void setContactCause(ContactCause contactCause) {
		this.contactCause = contactCause;
	}

	public ContactResolution getContactResolution() {
		return contactResolution;
	}

	public void setContactResolution(ContactResolution contactResolution) {
		this.contactResolution = contactResolution;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactPersonName() {
		return contactPersonName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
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

	public Date getNewDate() {
		return newDate;
	}

	public void setNewDate(Date newDate) {
		this.newDate = newDate;
	}

	public Date getInprogressDate() {
		return inprogressDate;
	}

	public void setInprogressDate(Date inprogressDate) {
		this.inprogressDate = inprogressDate;
	}

	public Date getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}

	/**
	 * The accessor names follow the field's spelling, so bean tools see the property followUpdate.
	 */
	public Timestamp getFollowUpdate() {
		return followUpdate;
	}

	public void setFollowUpdate(Timestamp followUpdate) {
		this.followUpdate = followUpdate;
	}

	public SysUserProfile getCreatedByUser() {
		return createdByUser;
	}

	public void setCreatedByUser(SysUserProfile createdByUser) {
		this.createdByUser = createdByUser;
	}

	public String getCreatedByUserName() {
		return createdByUserName;
	}

	public void setCreatedByUserName(String createdByUserName) {
		this.createdByUserName = createdByUserName;
	}

	public SysUserProfile getFollowUpByUser() {
		return followUpByUser;
	}

	public void setFollowUpByUser(SysUserProfile followUpByUser) {
		this.followUpByUser = followUpByUser;
	}

	public String getFollowUpByUserName() {
		return followUpByUserName;
	}

	public void setFollowUpByUserName(String followUpByUserName) {
		this.followUpByUserName = followUpByUserName;
	}

	public SysUserProfile getInProgressByUser() {
		return inProgressByUser;
	}

	public void setInProgressByUser(SysUserProfile inProgressByUser) {
		this.inProgressByUser = inProgressByUser;
	}

	public String getInProgressByUserName() {
		return inProgressByUserName;
	}

	public void setInProgressByUserName(String inProgressByUserName) {
		this.inProgressByUserName = inProgressByUserName;
	}

	public SysUserProfile getClosedByUser() {
		return closedByUser;
	}

	public void setClosedByUser(SysUserProfile closedByUser) {
		this.closedByUser = closedByUser;
	}

	public String getClosedByUserName() {
		return closedByUserName;
	}

	public void setClosedByUserName(String closedByUserName) {
		this.closedByUserName = closedByUserName;
	}

	/**
	 * Returns the raw integer; this class defines no status constants.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * The is prefix makes this the bean property showOnRouteList.
	 */
	public boolean isShowOnRouteList() {
		return showOnRouteList;
	}

	public void setShowOnRouteList(boolean showOnRouteList) {
		this.showOnRouteList = showOnRouteList;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

}
