/*
 * Mutable persistent record of a reusable container known by idCode. It holds where the container
 * is now and where it was last (business unit, distribution point, stay), with the time of its
 * last out-scan and of its last stay change. makeScan turns the container's current stay and stay
 * change time into a new ContainerScan stamped with the session's user id and a transaction type
 * id. The scan is only built; nothing in this class stores it.
 */
package obvatia.bl.delivery;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.UserSession;

public class Container extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String idCode;
	private BusinessUnit lastBusinessUnit;
	private BusinessUnit businessUnit;
	private DistributionPoint distributionPoint;
	/**
	 * A day count for the previous stay, stored as given; nothing in this class computes or
	 * updates it.
	 */
	private int numberOfDaysAtCustPrev;
	private Stay prevStay;
	private DistributionPointLink lastDistributionPoint;
	private Timestamp lastOutScanDate;
	/**
	 * stay and stayChangeDate are set separately, but makeScan reads both, so a scan taken after
	 * setStay without setStayChangeDate still carries the old change date.
	 */
	private Stay stay;
	private Timestamp stayChangeDate;

	public Container() {
	}

	public Container(long id) {
		super(id);
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public Timestamp getStayChangeDate() {
		return stayChangeDate;
	}

	public void setStayChangeDate(Timestamp stayChangeDate) {
		this.stayChangeDate = stayChangeDate;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public Timestamp getLastOutScanDate() {
		return lastOutScanDate;
	}

	public void setLastOutScanDate(Timestamp lastOutScanDate) {
		this.lastOutScanDate = lastOutScanDate;
	}

	public DistributionPointLink getLastDistributionPoint() {
		return lastDistributionPoint;
	}

	public void setLastDistributionPoint(DistributionPointLink lastDistributionPoint) {
		this.lastDistributionPoint = lastDistributionPoint;
	}

	public Stay getPrevStay() {
		return prevStay;
	}

	public void setPrevStay(Stay prevStay) {
		this.prevStay = prevStay;
	}

	public int getNumberOfDaysAtCustPrev() {
		return numberOfDaysAtCustPrev;
	}

	public void setNumberOfDaysAtCustPrev(int numberOfDaysAtCustPrev) {
		this.numberOfDaysAtCustPrev = numberOfDaysAtCustPrev;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public BusinessUnit getLastBusinessUnit() {
		return lastBusinessUnit;
	}

	public void setLastBusinessUnit(BusinessUnit lastBusinessUnit) {
		this.lastBusinessUnit = lastBusinessUnit;
	}

	/** A scan of the container in its current stay, by the session's user, of the given transaction type. */
	public ContainerScan makeScan(UserSession userSession, long transactionTypeID) {
		// A fresh object with no id; this method does not persist it.
		ContainerScan scan = new ContainerScan();
		scan.setContainer(this);
		scan.setTransactionTypeID(transactionTypeID);
		// The scan takes the current Stay reference, which may be null; a later setStay on the
		// container replaces the container's field and leaves the scan's stay as it was.
		scan.setStay(stay);
		// Whenever a stay change time is set, it becomes the scan date rather than the time the
		// scan is made: with stayChangeDate at 08:00 and makeScan called at 10:00, the scan date
		// is 08:00. Only a null stayChangeDate falls back to the current time.
		scan.setScanDate(stayChangeDate != null ? stayChangeDate : new Timestamp(System.currentTimeMillis()));
		// A null userSession throws a NullPointerException here; the scan's businessUnit is left
		// unset.
		scan.setSystemUserID(userSession.getSysUserID());
		return scan;
	}
}
