/*
 * A persistent mobile device record: the plant and business unit it belongs to, a code and
 * description, a route assistant version string, a flag requiring an initial load, the timestamp
 * of the last load start, and a linked packing assistant workstation. The class only stores these
 * values. Nothing in it sets the flag or the timestamp when a load begins or ends, so callers
 * update both.
 */
package obvatia.bl.garment;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;

public class MobileDevice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private BusinessUnit businessUnit;
	private String description;
	private String code;
	/**
	 * Stored as free text; nothing here parses or compares it.
	 */
	private String routeAssistantVersion;
	/**
	 * Defaults to false. Nothing here ties it to lastLoadStartTimestamp.
	 */
	private boolean initialLoadRequired;
	/**
	 * java.sql.Timestamp, which keeps the time of day; null until set.
	 */
	private Timestamp lastLoadStartTimestamp;
	/**
	 * Null when no workstation is linked.
	 */
	private Workstation packingAssistantWorkstation;

	public MobileDevice() {
	}

	public MobileDevice(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRouteAssistantVersion() {
		return routeAssistantVersion;
	}

	public void setRouteAssistantVersion(String routeAssistantVersion) {
		this.routeAssistantVersion = routeAssistantVersion;
	}

	public boolean isInitialLoadRequired() {
		return initialLoadRequired;
	}

	public void setInitialLoadRequired(boolean initialLoadRequired) {
		this.initialLoadRequired = initialLoadRequired;
	}

	public Timestamp getLastLoadStartTimestamp() {
		return lastLoadStartTimestamp;
	}

	public void setLastLoadStartTimestamp(Timestamp lastLoadStartTimestamp) {
		this.lastLoadStartTimestamp = lastLoadStartTimestamp;
	}

	public Workstation getPackingAssistantWorkstation() {
		return packingAssistantWorkstation;
	}

	public void setPackingAssistantWorkstation(Workstation packingAssistantWorkstation) {
		this.packingAssistantWorkstation = packingAssistantWorkstation;
	}
}
