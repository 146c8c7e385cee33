/*
 * Holds one delivery link between business units: a deliverToBU, an orBU, an orPlantDepartment, an
 * int serviceDays and a char dbFlag. BusinessUnit keeps a list of these in allOrDeliverToBU, and
 * each entry points back to BusinessUnit objects. Code that walks those links from a unit can
 * reach the same unit again when one of the references is that unit.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;

public class ORDeliverBusinessUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit deliverToBU;
	private int serviceDays;
	private BusinessUnit orBU;
	private PlantDepartment orPlantDepartment;
	private char dbFlag;

	public ORDeliverBusinessUnit() {
	}

	public ORDeliverBusinessUnit(long id) {
		super(id);
	}

	public BusinessUnit getDeliverToBU() {
		return deliverToBU;
	}

	public void setDeliverToBU(BusinessUnit deliverToBU) {
		this.deliverToBU = deliverToBU;
	}

	public int getServiceDays() {
		return serviceDays;
	}

	public void setServiceDays(int serviceDays) {
		this.serviceDays = serviceDays;
	}

	public BusinessUnit getOrBU() {
		return orBU;
	}

	public void setOrBU(BusinessUnit orBU) {
		this.orBU = orBU;
	}

	public PlantDepartment getOrPlantDepartment() {
		return orPlantDepartment;
	}

	public void setOrPlantDepartment(PlantDepartment orPlantDepartment) {
		this.orPlantDepartment = orPlantDepartment;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
