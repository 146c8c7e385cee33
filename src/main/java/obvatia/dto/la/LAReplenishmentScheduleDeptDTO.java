/*
 * Serializable link of one replenishment schedule ID to one consumption point ID. A schedule with
 * several consumption points needs one instance per pair, and both IDs read 0 until set.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAReplenishmentScheduleDeptDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long replenishmentScheduleID;
	private long consumptionPointID;

	public LAReplenishmentScheduleDeptDTO() {
	}


	public long getReplenishmentScheduleID() {
		return replenishmentScheduleID;
	}

	public void setReplenishmentScheduleID(long replenishmentScheduleID) {
		this.replenishmentScheduleID = replenishmentScheduleID;
	}

	public long getConsumptionPointID() {
		return consumptionPointID;
	}

	public void setConsumptionPointID(long consumptionPointID) {
		this.consumptionPointID = consumptionPointID;
	}
}
