/*
 * Mutable persistent record that ties an allocation date, a stock count schedule link and a
 * distribution point link to an int status and an int origin, together with the web user and the
 * upload date that go with them. It has no logic of its own: each getter returns the field exactly
 * as its setter left it, and fields that were never set stay null or 0.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.WEBUser;
import java.sql.Date;

/**
 * The allocation status of a consumption point for a date and replenishment schedule: 1 open, 2 counted.
 */
public class AllocationStatus extends PersistentObject {

	/**
	 * Fixed serial version, so serialized instances stay readable by this class as long as the
	 * field set does not change.
	 */
	private static final long serialVersionUID = 1L;

	private Date allocationDate;
	private StockCountScheduleLink stockCountScheduleLink;
	private DistributionPointLink distributionPointLink;
	/**
	 * Plain int with no check: the setter accepts any value, and a new instance holds 0 until a
	 * status is set.
	 */
	private int status;
	private int origin;
	private WEBUser webUser;
	private Date uploadTimestamp;

	public AllocationStatus() {
	}

	/**
	 * Hands the id to PersistentObject; the no-argument constructor leaves the id at whatever the
	 * superclass defaults to.
	 */
	public AllocationStatus(long id) {
		super(id);
	}

	public Date getAllocationDate() {
		return allocationDate;
	}

	public void setAllocationDate(Date allocationDate) {
		this.allocationDate = allocationDate;
	}

	public StockCountScheduleLink getStockCountScheduleLink() {
		return stockCountScheduleLink;
	}

	public void setStockCountScheduleLink(StockCountScheduleLink stockCountScheduleLink) {
		this.stockCountScheduleLink = stockCountScheduleLink;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public Date getUploadTimestamp() {
		return uploadTimestamp;
	}

	public void setUploadTimestamp(Date uploadTimestamp) {
		this.uploadTimestamp = uploadTimestamp;
	}
}
