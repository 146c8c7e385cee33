/*
 * Serializable snapshot of counting figures for one workstation on one date: batch total, day
 * total, and the current batch number and weight. It does not extend PersistentObject, so it has
 * no persistent ID, and it has no logic; values come back exactly as set.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.sql.Date;

public class CountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long workStationID;
	private Date countDate;
	/**
	 * batchTotal is an int while dayTotal is a long, so the day figure has the wider range;
	 * nothing here derives one from the other.
	 */
	private int batchTotal;
	private long dayTotal;
	/**
	 * A string, so the batch number need not be numeric.
	 */
	private String currentBatchNo;
	/**
	 * Stored as a double with no unit or rounding applied here.
	 */
	private double currentBatchWeight;

	public long getWorkStationID() {
		return workStationID;
	}

	public void setWorkStationID(long workStationID) {
		this.workStationID = workStationID;
	}

	public Date getCountDate() {
		return countDate;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public int getBatchTotal() {
		return batchTotal;
	}

	public void setBatchTotal(int batchTotal) {
		this.batchTotal = batchTotal;
	}

	public long getDayTotal() {
		return dayTotal;
	}

	public void setDayTotal(long dayTotal) {
		this.dayTotal = dayTotal;
	}

	public String getCurrentBatchNo() {
		return currentBatchNo;
	}

	public void setCurrentBatchNo(String currentBatchNo) {
		this.currentBatchNo = currentBatchNo;
	}

	public double getCurrentBatchWeight() {
		return currentBatchWeight;
	}

	public void setCurrentBatchWeight(double currentBatchWeight) {
		this.currentBatchWeight = currentBatchWeight;
	}

}
