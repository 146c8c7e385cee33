package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * A reference to a stock count (replenishment) schedule.
 */
public class StockCountScheduleLink extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public StockCountScheduleLink() {
	}

	public StockCountScheduleLink(long id) {
		super(id);
	}
}
