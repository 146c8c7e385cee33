/*
 * Carries a flat description of one scanned item, keyed by its unique identifier string. Customer,
 * client, department, product, size, finishing method, stay, sorting, batch, route and
 * storage-position values are held side by side. Every field is a primitive, boxed number, string,
 * timestamp or raw list, not a reference to another business object, so a filled instance can be
 * serialized and read on its own. It implements Serializable directly instead of extending
 * PersistentObject, which is why it declares its own id. Setters store the value as given and
 * nothing is derived or cross-checked, so callers must fill an ID and its matching code and
 * description together.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

public class URIScanInfo implements Serializable {

	/**
	 * Fixed at 1, so instances serialized earlier still deserialize after compatible field
	 * changes; an incompatible change to the field set needs a new value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Identity of this record, held here because the class does not inherit one; it is separate
	 * from the customer, client, product, size and finishing-method IDs below.
	 */
	private long id;
	/**
	 * Unique identifier of the scanned item, kept as a string; null until set.
	 */
	private String uriPrimaryID;
	/**
	 * Customer ID and customer number are independent fields; nothing here keeps one in step with
	 * the other, and both start at 0.
	 */
	private long customerID;
	private long customerNumber;
	private String customerName;
	/**
	 * City, street and ZIP are stored as separate strings; any of them may be null if the caller
	 * leaves it unset.
	 */
	private String customerAddressCity;
	private String customerAddressStreet;
	private String customerAddressZIP;
	/**
	 * Client ID and number follow the same pattern as the customer pair above.
	 */
	private long clientID;
	private long clientNumber;
	private String clientName;
	/**
	 * Primitive int, so an unset presort number reads as 0 rather than null.
	 */
	private int clientPresortNumber;
	/**
	 * Department number is a long while the room number below is a string, so room values need not
	 * be numeric.
	 */
	private long departmentNo;
	private String departmentDescription;
	private String roomNo;
	/**
	 * Product ID, code and description, followed by the product group's code and description; the
	 * group has no ID field here.
	 */
	private long productID;
	private String productCode;
	private String productDescription;
	private String productGroupCode;
	private String productGroupDescription;
	/**
	 * Size and finishing method each come as an ID, a code and a description that the caller must
	 * keep matching.
	 */
	private long sizeID;
	private String sizeCode;
	private String sizeDescription;
	private long finishingMethodID;
	private String finishingMethodCode;
	private String finishingMethodDescr;
	/**
	 * Boolean carried with the finishing method; it defaults to false when the setter is not
	 * called.
	 */
	private boolean finishingMethodPrintStickerAtOutscan;
	/**
	 * Only a description is kept for the status, with no numeric status value beside it.
	 */
	private String statusDescription;
	/**
	 * Stay number, description and change time; the timestamp is null until set.
	 */
	private int stayNr;
	private String stayDescription;
	private java.sql.Timestamp stayChangeDate;
	private String sortingInfo1;
	private String sortingInfo2;
	/**
	 * Boxed Integer, so a missing colour can be told apart from 0; sortingInfo below is a
	 * primitive int and cannot.
	 */
	private Integer sortingInfoColor;
	private int sortingInfo;
	/**
	 * Batch production code plus year, week and colour number as ints and colour and day
	 * descriptions as strings; unset ints read as 0.
	 */
	private String batchProductionCode;
	private int batchYear;
	private int batchWeek;
	private int batchColorNumber;
	private String batchColorDescription;
	private String batchDayDescription;
	private boolean assigned;
	/**
	 * Raw ArrayList, so any element type is accepted; it is null until setFlags is called, unlike
	 * the pre-initialised flag list in UniqueResidentialItem.
	 */
	private java.util.ArrayList flags;
	/**
	 * Box number is an int while row and position further down are string codes.
	 */
	private int boxNumber;
	private boolean rescanned;
	private int routeNumber;
	private String routeDescription;
	/**
	 * Free-text warning; null means none was set.
	 */
	private String warning;
	private String rowCode;
	private String positionCode;

	/**
	 * Leaves every field at its Java default: 0 for numbers, false for booleans and null for
	 * strings, timestamps, the Integer and the list.
	 */
	public URIScanInfo() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUriPrimaryID() {
		return uriPrimaryID;
	}

	public void setUriPrimaryID(String uriPrimaryID) {
		this.uriPrimaryID = uriPrimaryID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerAddressCity() {
		return customerAddressCity;
	}

	public void setCustomerAddressCity(String customerAddressCity) {
		this.customerAddressCity = customerAddressCity;
	}

	public String getCustomerAddressStreet() {
		return customerAddressStreet;
	}

	public void setCustomerAddressStreet(String customerAddressStreet) {
		this.customerAddressStreet = customerAddressStreet;
	}

	public String getCustomerAddressZIP() {
		return customerAddressZIP;
	}

	public void setCustomerAddressZIP(String customerAddressZIP) {
		this.customerAddressZIP = customerAddressZIP;
	}

	public long getClientID() {
		return clientID;
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
	}

	public long getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(long clientNumber) {
		this.clientNumber = clientNumber;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public int getClientPresortNumber() {
		return clientPresortNumber;
	}

	public void setClientPresortNumber(int clientPresortNumber) {
		this.clientPresortNumber = clientPresortNumber;
	}

	public long getDepartmentNo() {
		return departmentNo;
	}

	public void setDepartmentNo(long departmentNo) {
		this.departmentNo = departmentNo;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getProductGroupCode() {
		return productGroupCode;
	}

	public void setProductGroupCode(String productGroupCode) {
		this.productGroupCode = productGroupCode;
	}

	public String getProductGroupDescription() {
		return productGroupDescription;
	}

	public void setProductGroupDescription(String productGroupDescription) {
		this.productGroupDescription = productGroupDescription;
	}

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public String getFinishingMethodDescr() {
		return finishingMethodDescr;
	}

	public void setFinishingMethodDescr(String finishingMethodDescr) {
		this.finishingMethodDescr = finishingMethodDescr;
	}

	public boolean isFinishingMethodPrintStickerAtOutscan() {
		return finishingMethodPrintStickerAtOutscan;
	}

	public void setFinishingMethodPrintStickerAtOutscan(boolean finishingMethodPrintStickerAtOutscan) {
		this.finishingMethodPrintStickerAtOutscan = finishingMethodPrintStickerAtOutscan;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public int getStayNr() {
		return stayNr;
	}

	public void setStayNr(int stayNr) {
		this.stayNr = stayNr;
	}

	public String getStayDescription() {
		return stayDescription;
	}

	public void setStayDescription(String stayDescription) {
		this.stayDescription = stayDescription;
	}

	/**
	 * Returns the stored Timestamp itself; Timestamp is mutable, so changing the returned object
	 * changes this record too.
	 */
	public java.sql.Timestamp getStayChangeDate() {
		return stayChangeDate;
	}

	public void setStayChangeDate(java.sql.Timestamp stayChangeDate) {
		this.stayChangeDate = stayChangeDate;
	}

	public String getSortingInfo1() {
		return sortingInfo1;
	}

	public void setSortingInfo1(String sortingInfo1) {
		this.sortingInfo1 = sortingInfo1;
	}

	public String getSortingInfo2() {
		return sortingInfo2;
	}

	public void setSortingInfo2(String sortingInfo2) {
		this.sortingInfo2 = sortingInfo2;
	}

	/**
	 * May return null; assigning the result to an int unboxes it and then throws
	 * NullPointerException.
	 */
	public Integer getSortingInfoColor() {
		return sortingInfoColor;
	}

	public void setSortingInfoColor(Integer sortingInfoColor) {
		this.sortingInfoColor = sortingInfoColor;
	}

	public int getSortingInfo() {
		return sortingInfo;
	}

	public void setSortingInfo(int sortingInfo) {
		this.sortingInfo = sortingInfo;
	}

	public String getBatchProductionCode() {
		return batchProductionCode;
	}

	public void setBatchProductionCode(String batchProductionCode) {
		this.batchProductionCode = batchProductionCode;
	}

	public int getBatchYear() {
		return batchYear;
	}

	public void setBatchYear(int batchYear) {
		this.batchYear = batchYear;
	}

	public int getBatchWeek() {
		return batchWeek;
	}

	public void setBatchWeek(int batchWeek) {
		this.batchWeek = batchWeek;
	}

	public int getBatchColorNumber() {
		return batchColorNumber;
	}

	public void setBatchColorNumber(int batchColorNumber) {
		this.batchColorNumber = batchColorNumber;
	}

	public String getBatchColorDescription() {
		return batchColorDescription;
	}

	public void setBatchColorDescription(String batchColorDescription) {
		this.batchColorDescription = batchColorDescription;
	}

	public String getBatchDayDescription() {
		return batchDayDescription;
	}

	public void setBatchDayDescription(String batchDayDescription) {
		this.batchDayDescription = batchDayDescription;
	}

	public boolean isAssigned() {
		return assigned;
	}

	public void setAssigned(boolean assigned) {
		this.assigned = assigned;
	}

	/**
	 * Returns null if setFlags was never called; otherwise it returns the stored list itself, so
	 * additions through it show up in this record.
	 */
	public java.util.ArrayList getFlags() {
		return flags;
	}

	/**
	 * Stores the given reference without copying; later changes to the caller's list are visible
	 * here, and null is accepted.
	 */
	public void setFlags(java.util.ArrayList flags) {
		this.flags = flags;
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public boolean isRescanned() {
		return rescanned;
	}

	public void setRescanned(boolean rescanned) {
		this.rescanned = rescanned;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public String getPositionCode() {
		return positionCode;
	}

	public void setPositionCode(String positionCode) {
		this.positionCode = positionCode;
	}
}
