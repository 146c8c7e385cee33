/*
 * Header of a soil count: the distribution point counted and the count date. getSoilCounts in
 * SettlementAndSoilCountProcessing looks a soil count up by distribution point ID and date, so
 * these two fields together identify one.
 */
package obvatia.bl.billing;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

public class SoilCount extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private Date countDate;
	private DistributionPoint distributionPoint;

	public SoilCount() {
	}

	public SoilCount(long id) {
		super(id);
	}

	public Date getCountDate() {
		return countDate;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}
}
