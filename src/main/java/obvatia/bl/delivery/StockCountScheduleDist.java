/*
 * Links one StockCountSchedule to one DistributionPoint as a persistent child row, marked through
 * the IPOChild interface, and carries a dbFlag char alongside the two references.
 */
package obvatia.bl.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

/**
 * A distribution point counted by a stock count schedule.
 */
public class StockCountScheduleDist extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private StockCountSchedule stockCountSchedule;
	private DistributionPoint distributionPoint;
	/**
	 * Stored and returned as given; no value is assigned or checked here.
	 */
	private char dbFlag;

	/**
	 * Both references start null, so callers that read getDistributionPoint().getID() need them
	 * set first.
	 */
	public StockCountScheduleDist() {
	}

	public StockCountScheduleDist(long id) {
		super(id);
	}

	public StockCountSchedule getStockCountSchedule() {
		return stockCountSchedule;
	}

	public void setStockCountSchedule(StockCountSchedule stockCountSchedule) {
		this.stockCountSchedule = stockCountSchedule;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
