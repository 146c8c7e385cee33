/*
 * Holds one stock count order as a flat persistent bean. It copies customer, department and
 * distribution point values into plain fields beside a reference to its InternetOrder, and adds
 * device info, a status, a time and a pack-on-count-day flag. Each accessor reads or writes one
 * field without checks. The flat fields and the linked InternetOrder stay in step only through
 * whoever fills them.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import java.sql.Timestamp;

/**
 * A stock count order (an internet order) with its customer, department and distribution point details.
 */
public class StockCountOrder extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private String customerName;
	private long customerNumber;
	private String departmentDescription;
	private long departmentNumber;
	private String dpointDescription;
	/**
	 * dpointID and dpointNumber are separate values; the class does not derive one from the other,
	 * and the same holds for customerID and customerNumber.
	 */
	private long dpointID;
	private long dpointNumber;
	private String mobileDeviceInfo;
	private boolean packOnCountDay;
	/**
	 * Plain int with no codes defined here; a new order holds 0.
	 */
	private int status;
	/**
	 * A java.sql.Timestamp that stays null until set.
	 */
	private Timestamp time;
	private InternetOrder internetOrder;

	public StockCountOrder() {
	}

	/**
	 * Passes the id to PersistentObject; every other field keeps its Java default.
	 */
	public StockCountOrder(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public String getDpointDescription() {
		return dpointDescription;
	}

	public void setDpointDescription(String dpointDescription) {
		this.dpointDescription = dpointDescription;
	}

	public long getDpointID() {
		return dpointID;
	}

	public void setDpointID(long dpointID) {
		this.dpointID = dpointID;
	}

	public long getDpointNumber() {
		return dpointNumber;
	}

	public void setDpointNumber(long dpointNumber) {
		this.dpointNumber = dpointNumber;
	}

	public String getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}

	public void setMobileDeviceInfo(String mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}

	public boolean isPackOnCountDay() {
		return packOnCountDay;
	}

	public void setPackOnCountDay(boolean packOnCountDay) {
		this.packOnCountDay = packOnCountDay;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Timestamp getTime() {
		return time;
	}

	public void setTime(Timestamp time) {
		this.time = time;
	}

	public InternetOrder getInternetOrder() {
		return internetOrder;
	}

	public void setInternetOrder(InternetOrder internetOrder) {
		this.internetOrder = internetOrder;
	}
}
