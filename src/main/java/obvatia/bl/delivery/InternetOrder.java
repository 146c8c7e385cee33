/*
 * Data holder for an order record that lists order lines and points to a DistributionPoint, a
 * WEBUser and a StockCountSchedule, with a java.sql.Date and an int status; every accessor only
 * stores or returns its field, with no checks, so null and any int value are accepted.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.WEBUser;

public class InternetOrder extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList, so element types are not checked; the setter keeps the caller's list object
	 * itself, so a change made through either reference is seen through both.
	 */
	private ArrayList internetOrderLines;
	private DistributionPoint distributionPoint;
	private Date date;
	private int status;
	private WEBUser webUser;
	private StockCountSchedule stockCountSchedule;

	public InternetOrder() {
	}

	public InternetOrder(long id) {
		super(id);
	}

	public ArrayList getInternetOrderLines() {
		return internetOrderLines;
	}

	public void setInternetOrderLines(ArrayList internetOrderLines) {
		this.internetOrderLines = internetOrderLines;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public StockCountSchedule getStockCountSchedule() {
		return stockCountSchedule;
	}

	public void setStockCountSchedule(StockCountSchedule stockCountSchedule) {
		this.stockCountSchedule = stockCountSchedule;
	}
}
