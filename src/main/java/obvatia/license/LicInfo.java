/*
 * Holds licence data: database and language codes, licensed plants, single and full connection
 * limits, a cummulative flag, an expiry date and three module flags. It only stores values and
 * checks none of them. The plant list is never null, either from construction or after setPlants.
 * findPlant looks a plant up by code or by ID with a linear scan and returns the first match or
 * null.
 */
package obvatia.license;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import obvatia.bl.PlantInfo;

/**
 * The content of a licence file: the database it is issued for, its language, the licensed plants
 * with their modules and dialogs, the connection counts and the expiry date.
 */
public class LicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String databaseCode;
	private String languageCode;
	/**
	 * Starts empty, so getPlants and findPlant work before setPlants is ever called.
	 */
	private ArrayList<PlantInfo> plants = new ArrayList<PlantInfo>();
	/**
	 * Connection limits are stored as given; zero or negative values are not rejected.
	 */
	private long maxConnectionsSingle;
	private long maxConnectionsFull;
	private boolean cummulative;
	private Date expireDate;
	private boolean enterpriseModule;
	private boolean snmpAgent;
	private boolean userGroupDialogAccessModule;

	public String getDatabaseCode() {
		return databaseCode;
	}

	public void setDatabaseCode(String databaseCode) {
		this.databaseCode = databaseCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public ArrayList<PlantInfo> getPlants() {
		// Returns the live list, not a copy, so changes made by the caller change this licence.
		return plants;
	}

	public void setPlants(ArrayList<PlantInfo> plants) {
		// A null argument becomes an empty list, which keeps the non-null rule that findPlant
		// relies on; a non-null list is kept as the caller's own object.
		this.plants = plants == null ? new ArrayList<PlantInfo>() : plants;
	}

	public PlantInfo findPlant(String plantCode) {
		// A null code matches nothing; the given code is the receiver of equals, so a plant whose
		// own code is null is just skipped.
		if (plantCode == null) {
			return null;
		}
		for (PlantInfo plant : plants) {
			if (plantCode.equals(plant.getCode())) {
				return plant;
			}
		}
		return null;
	}

	public PlantInfo findPlant(long plantID) {
		// Any ID is accepted; if two plants share an ID, the first in list order is returned.
		for (PlantInfo plant : plants) {
			if (plant.getID() == plantID) {
				return plant;
			}
		}
		return null;
	}

	public long getMaxConnectionsSingle() {
		return maxConnectionsSingle;
	}

	public void setMaxConnectionsSingle(long maxConnectionsSingle) {
		this.maxConnectionsSingle = maxConnectionsSingle;
	}

	public long getMaxConnectionsFull() {
		return maxConnectionsFull;
	}

	public void setMaxConnectionsFull(long maxConnectionsFull) {
		this.maxConnectionsFull = maxConnectionsFull;
	}

	public boolean isCummulative() {
		return cummulative;
	}

	public void setCummulative(boolean cummulative) {
		this.cummulative = cummulative;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	/**
	 * The Date object is stored and returned as is, so a caller that changes it changes this
	 * licence.
	 */
	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public boolean isEnterpriseModule() {
		return enterpriseModule;
	}

	public void setEnterpriseModule(boolean enterpriseModule) {
		this.enterpriseModule = enterpriseModule;
	}

	public boolean isSnmpAgent() {
		return snmpAgent;
	}

	public void setSnmpAgent(boolean snmpAgent) {
		this.snmpAgent = snmpAgent;
	}

	public boolean isUserGroupDialogAccessModule() {
		return userGroupDialogAccessModule;
	}

	public void setUserGroupDialogAccessModule(boolean userGroupDialogAccessModule) {
		this.userGroupDialogAccessModule = userGroupDialogAccessModule;
	}
}
