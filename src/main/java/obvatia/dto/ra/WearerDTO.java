/*
 * Holds one wearer's identity and names together with its inventory lines, ready for
 * serialization. The list getter hands out the live list, so callers can add WearerInventoryDTO
 * entries to it directly; the setter replaces it.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A wearer of a customer on the routes, with the inventory lines of its employments.
 */
public class WearerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long wearerID;
	private long customerID;
	private long wearerNumber;
	private String fullName;
	private String firstName;
	private String emblemName;
	/**
	 * Starts as an empty list, so a new wearer reports size 0 instead of null.
	 * setWearerInventoryList stores whatever reference it receives, including null or a list
	 * shared with other code.
	 */
	private ArrayList<WearerInventoryDTO> wearerInventoryList = new ArrayList<WearerInventoryDTO>();

	public WearerDTO() {
	}

	public long getWearerID() {
		return wearerID;
	}

	public void setWearerID(long wearerID) {
		this.wearerID = wearerID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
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

	public ArrayList<WearerInventoryDTO> getWearerInventoryList() {
		return wearerInventoryList;
	}

	public void setWearerInventoryList(ArrayList<WearerInventoryDTO> wearerInventoryList) {
		this.wearerInventoryList = wearerInventoryList;
	}
}
