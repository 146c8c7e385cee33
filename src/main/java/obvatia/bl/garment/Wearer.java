/*
 * Holds a wearer of a customer: number, names, employments, activity dates, a flag with its start
 * date and a few action switches, all as plain bean properties stored as given. The nested
 * ActivateAction enum offers NONE and REACTIVATE for the activateAction property, which is null
 * until set.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class Wearer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * A long number kept apart from customerEmployeeNumber, which is a String; the two are not
	 * linked here.
	 */
	private long wearerNumber;
	private String fullName;
	/**
	 * Raw list returned and stored by reference, so edits through getWearerEmployments change this
	 * wearer; it is null until set and has no add helper.
	 */
	private ArrayList wearerEmployments;
	/**
	 * Stored beside dateInactive with no link; setting the date does not set this flag, nor the
	 * reverse.
	 */
	private boolean changeDateInactive;
	private Date dateInactive;
	private Flag flag;
	/**
	 * Null until set and independent of flag; clearing flag leaves this date in place.
	 */
	private Date flagStartDate;
	private boolean removeResValueFromUI;
	private ActivateAction activateAction;
	private boolean changeWearerGD;
	/**
	 * A char that defaults to the zero char until set; no allowed values are checked.
	 */
	private char sex;
	private boolean dummyForPool;
	private Date dateActive;
	/**
	 * firstName, emblemName, searchName and fullName are separate strings; none is derived from
	 * another here.
	 */
	private String firstName;
	private String emblemName;
	private String searchName;
	private String remark;
	private String customerEmployeeNumber;

	public Wearer() {
	}

	public Wearer(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public ArrayList getWearerEmployments() {
		return wearerEmployments;
	}

	public void setWearerEmployments(ArrayList wearerEmployments) {
		this.wearerEmployments = wearerEmployments;
	}

	public boolean isChangeDateInactive() {
		return changeDateInactive;
	}

	public void setChangeDateInactive(boolean changeDateInactive) {
		this.changeDateInactive = changeDateInactive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public Date getFlagStartDate() {
		return flagStartDate;
	}

	public void setFlagStartDate(Date flagStartDate) {
		this.flagStartDate = flagStartDate;
	}

	public boolean isRemoveResValueFromUI() {
		return removeResValueFromUI;
	}

	public void setRemoveResValueFromUI(boolean removeResValueFromUI) {
		this.removeResValueFromUI = removeResValueFromUI;
	}

	public ActivateAction getActivateAction() {
		return activateAction;
	}

	public void setActivateAction(ActivateAction activateAction) {
		this.activateAction = activateAction;
	}

	public boolean isChangeWearerGD() {
		return changeWearerGD;
	}

	public void setChangeWearerGD(boolean changeWearerGD) {
		this.changeWearerGD = changeWearerGD;
	}

	public char getSex() {
		return sex;
	}

	public void setSex(char sex) {
		this.sex = sex;
	}

	public boolean isDummyForPool() {
		return dummyForPool;
	}

	public void setDummyForPool(boolean dummyForPool) {
		this.dummyForPool = dummyForPool;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getEmblemName() {
		return emblemName;
	}

	public void setEmblemName(String emblemName) {
		this.emblemName = emblemName;
	}
	/**
	 * Only NONE and REACTIVATE exist; activateAction can also hold null, a third state that
	 * callers must handle.
	 */
	public enum ActivateAction {
		NONE, REACTIVATE
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCustomerEmployeeNumber() {
		return customerEmployeeNumber;
	}

	public void setCustomerEmployeeNumber(String customerEmployeeNumber) {
		this.customerEmployeeNumber = customerEmployeeNumber;
	}
}
