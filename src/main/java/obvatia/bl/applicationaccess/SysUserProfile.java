/*
 * Persistent profile of a system user. It holds the login name and full name, the password,
 * lockout and login history state, links to language, user group, employee and the last login
 * server and workstation, and a set of permission flags. Accessors only store and return values,
 * with no checks or derived logic. fillDefaultValues prepares a new profile, and ReassignContacts
 * builds one from an ID, loads it and reads its full name.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;

public class SysUserProfile extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private String fullName;
	/**
	 * Stored and returned as given; this class neither hashes nor compares it.
	 */
	private String password;
	private String remark;
	private Language language;
	private UserGroup userGroup;
	private Employee employee;
	/**
	 * This field and the two after it record the last login; nothing in this class updates them.
	 */
	private ApplicationServer lastLoginAppServer;
	private Workstation lastLoginWorkStation;
	private Timestamp lastLoginTimeStamp;
	private Timestamp lastIncorrectLoginTimeStamp;
	private Timestamp passwordChangeTimeStamp;
	/**
	 * Kept as a short; fillDefaultValues resets it to 0, and no counting happens here.
	 */
	private short incorrectLoginsSincePwChange;
	/**
	 * A short whose meaning is not defined in this class; fillDefaultValues sets it to 0.
	 */
	private short passwordExpires;
	/**
	 * A long rather than a boolean; fillDefaultValues sets it to 0.
	 */
	private long loggedIn;
	/**
	 * This value and weightOverride are plain ints that are only stored; fillDefaultValues leaves
	 * both unchanged.
	 */
	private int oosAllowed;
	private int weightOverride;
	/**
	 * A raw list whose element type is not fixed here; it is null after fillDefaultValues.
	 */
	private ArrayList generalAccessRightsList;
	/**
	 * Its getter uses the get prefix, unlike the other boolean flags, which use is.
	 */
	private boolean singleTaskSysUser;
	private boolean serverSession;
	/**
	 * A profile built with a constructor starts inactive until fillDefaultValues or setActive sets
	 * it.
	 */
	private boolean active;
	/**
	 * The accessor names follow this field's spelling.
	 */
	private boolean changePasswordNexLogin;
	private boolean contactManagerFullRights;
	private boolean creditCardAuthorised;
	private boolean lockedOut;
	private boolean mayChangeDeliverySN;
	private boolean mayChangeDeliveryWO;
	private boolean mayChangePriorityForWO;
	private boolean mayChangeStockroomForMO;
	private boolean mayChangeStockroomForWO;
	/**
	 * The permission flags from here to mayUndoStockReception are only stored; fillDefaultValues
	 * does not reset any of them.
	 */
	private boolean mayDebugOnServer;
	private boolean mayRunDBScripts;
	private boolean mayUndoStockReception;
	private boolean showContactAtLogin;
	private boolean sysadmin;

	public SysUserProfile() {
	}

	/**
	 * Used by ReassignContacts to create a profile holding only the ID before it loads the rest.
	 */
	public SysUserProfile(long id) {
		super(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public ApplicationServer getLastLoginAppServer() {
		return lastLoginAppServer;
	}

	public void setLastLoginAppServer(ApplicationServer lastLoginAppServer) {
		this.lastLoginAppServer = lastLoginAppServer;
	}

	public Workstation getLastLoginWorkStation() {
		return lastLoginWorkStation;
	}

	public void setLastLoginWorkStation(Workstation lastLoginWorkStation) {
		this.lastLoginWorkStation = lastLoginWorkStation;
	}

	public Timestamp getLastLoginTimeStamp() {
		return lastLoginTimeStamp;
	}

	public void setLastLoginTimeStamp(Timestamp lastLoginTimeStamp) {
		this.lastLoginTimeStamp = lastLoginTimeStamp;
	}

	public Timestamp getLastIncorrectLoginTimeStamp() {
		return lastIncorrectLoginTimeStamp;
	}

	public void setLastIncorrectLoginTimeStamp(Timestamp lastIncorrectLoginTimeStamp) {
		this.lastIncorrectLoginTimeStamp = lastIncorrectLoginTimeStamp;
	}

	public Timestamp getPasswordChangeTimeStamp() {
		return passwordChangeTimeStamp;
	}

	public void setPasswordChangeTimeStamp(Timestamp passwordChangeTimeStamp) {
		this.passwordChangeTimeStamp = passwordChangeTimeStamp;
	}

	public short getIncorrectLoginsSincePwChange() {
		return incorrectLoginsSincePwChange;
	}

	public void setIncorrectLoginsSincePwChange(short incorrectLoginsSincePwChange) {
		this.incorrectLoginsSincePwChange = incorrectLoginsSincePwChange;
	}

	public short getPasswordExpires() {
		return passwordExpires;
	}

	public void setPasswordExpires(short passwordExpires) {
		this.passwordExpires = passwordExpires;
	}

	public long getLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(long loggedIn) {
		this.loggedIn = loggedIn;
	}

	public int getOosAllowed() {
		return oosAllowed;
	}

	public void setOosAllowed(int oosAllowed) {
		this.oosAllowed = oosAllowed;
	}

	public int getWeightOverride() {
		return weightOverride;
	}

	public void setWeightOverride(int weightOverride) {
		this.weightOverride = weightOverride;
	}

	/**
	 * Returns the list itself, which may be null.
	 */
	public ArrayList getGeneralAccessRightsList() {
		return generalAccessRightsList;
	}

	public void setGeneralAccessRightsList(ArrayList generalAccessRightsList) {
		this.generalAccessRightsList = generalAccessRightsList;
	}

	public boolean getSingleTaskSysUser() {
		return singleTaskSysUser;
	}

	public void setSingleTaskSysUser(boolean singleTaskSysUser) {
		this.singleTaskSysUser = singleTaskSysUser;
	}

	public boolean isServerSession() {
		return serverSession;
	}

	public void setServerSession(boolean serverSession) {
		this.serverSession = serverSession;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isChangePasswordNexLogin() {
		return changePasswordNexLogin;
	}

	public void setChangePasswordNexLogin(boolean changePasswordNexLogin) {
		this.changePasswordNexLogin = changePasswordNexLogin;
	}

	public boolean isContactManagerFullRights() {
		return contactManagerFullRights;
	}

	public void setContactManagerFullRights(boolean contactManagerFullRights) {
		this.contactManagerFullRights = contactManagerFullRights;
	}

	public boolean isCreditCardAuthorised() {
		return creditCardAuthorised;
	}

	public void setCreditCardAuthorised(boolean creditCardAuthorised) {
		this.creditCardAuthorised = creditCardAuthorised;
	}

	public boolean isLockedOut() {
		return lockedOut;
	}

	public void setLockedOut(boolean lockedOut) {
		this.lockedOut = lockedOut;
	}

	public boolean isMayChangeDeliverySN() {
		return mayChangeDeliverySN;
	}

	public void setMayChangeDeliverySN(boolean mayChangeDeliverySN) {
		this.mayChangeDeliverySN = mayChangeDeliverySN;
	}

	public boolean isMayChangeDeliveryWO() {
		return mayChangeDeliveryWO;
	}

	public void setMayChangeDeliveryWO(boolean mayChangeDeliveryWO) {
		this.mayChangeDeliveryWO = mayChangeDeliveryWO;
	}

	public boolean isMayChangePriorityForWO() {
		return mayChangePriorityForWO;
	}

	public void setMayChangePriorityForWO(boolean mayChangePriorityForWO) {
		this.mayChangePriorityForWO = mayChangePriorityForWO;
	}

	public boolean isMayChangeStockroomForMO() {
		return mayChangeStockroomForMO;
	}

	public void setMayChangeStockroomForMO(boolean mayChangeStockroomForMO) {
		this.mayChangeStockroomForMO = mayChangeStockroomForMO;
	}

	public boolean isMayChangeStockroomForWO() {
		return mayChangeStockroomForWO;
	}

	public void setMayChangeStockroomForWO(boolean mayChangeStockroomForWO) {
		this.mayChangeStockroomForWO = mayChangeStockroomForWO;
	}

	public boolean isMayDebugOnServer() {
		return mayDebugOnServer;
	}

	public void setMayDebugOnServer(boolean mayDebugOnServer) {
		this.mayDebugOnServer = mayDebugOnServer;
	}

	public boolean isMayRunDBScripts() {
		return mayRunDBScripts;
	}

	public void setMayRunDBScripts(boolean mayRunDBScripts) {
		this.mayRunDBScripts = mayRunDBScripts;
	}

	public boolean isMayUndoStockReception() {
		return mayUndoStockReception;
	}

	public void setMayUndoStockReception(boolean mayUndoStockReception) {
		this.mayUndoStockReception = mayUndoStockReception;
	}

	public boolean isShowContactAtLogin() {
		return showContactAtLogin;
	}

	public void setShowContactAtLogin(boolean showContactAtLogin) {
		this.showContactAtLogin = showContactAtLogin;
	}

	public boolean isSysadmin() {
		return sysadmin;
	}

	public void setSysadmin(boolean sysadmin) {
		this.sysadmin = sysadmin;
	}

	/**
	 * Empties the text fields, makes the profile active, zeroes the counters, clears lockout,
	 * forced password change, sysadmin and single task, and drops the access rights list. Links,
	 * timestamps, oosAllowed, weightOverride, serverSession and every permission flag keep their
	 * current values, so calling it on a loaded profile leaves those as they were.
	 */
	public void fillDefaultValues() {
		name = "";
		fullName = "";
		password = "";
		remark = "";
		active = true;
		loggedIn = 0;
		incorrectLoginsSincePwChange = 0;
		passwordExpires = 0;
		lockedOut = false;
		changePasswordNexLogin = false;
		sysadmin = false;
		singleTaskSysUser = false;
		// Set to null rather than an empty list, so readers must handle null.
		generalAccessRightsList = null;
	}
}
