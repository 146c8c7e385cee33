/*
 * Holds one stored link between a plant and a cost price list. It carries an int price type, an
 * int priority and a start and end date, and has no logic of its own, so any rule about these
 * values is kept by the code that reads or stores it.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class CostPriceListPerPlant extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private CostPriceList costPriceList;
	/**
	 * Both priceType and priority are plain ints that default to 0. These are the same int types
	 * that IPlantMgr's isThereAnotherCostPriceListPerPlantCount overloads take.
	 */
	private int priceType;
	private int priority;
	private java.sql.Date startDate;
	private java.sql.Date endDate;

	public CostPriceListPerPlant() {
	}

	public CostPriceListPerPlant(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public CostPriceList getCostPriceList() {
		return costPriceList;
	}

	public void setCostPriceList(CostPriceList costPriceList) {
		this.costPriceList = costPriceList;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.sql.Date endDate) {
		this.endDate = endDate;
	}
}
