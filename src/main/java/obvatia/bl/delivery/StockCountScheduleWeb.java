package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * A stock-count schedule of a customer as the web pages list it: the schedule id, its replenishment type, its counting days and the distribution points the web user sees.
 */
public class StockCountScheduleWeb extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int replenishmentType;
	private String days;
	private int numberOfDistributionPoints;

	public StockCountScheduleWeb() {
	}

	public StockCountScheduleWeb(long id) {
		super(id);
	}

	public int getReplenishmentType() {
		return replenishmentType;
	}

	public void setReplenishmentType(int replenishmentType) {
		this.replenishmentType = replenishmentType;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public int getNumberOfDistributionPoints() {
		return numberOfDistributionPoints;
	}

	public void setNumberOfDistributionPoints(int numberOfDistributionPoints) {
		this.numberOfDistributionPoints = numberOfDistributionPoints;
	}
}
