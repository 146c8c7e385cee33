/*
 * Plain persistent record tying two ARTransaction references to an amount, with two matching sets
 * of date, system user id and timestamp: one filled when it is applied, one when it is unapplied,
 * with unapplied_YN as the flag between them. Each getter and setter reads or writes its field
 * directly, with no checks or derived values.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

public class CashApplication extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private ARTransaction debitARTransaction;
	private ARTransaction creditARTransaction;
	/**
	 * A double, so amounts carry binary rounding, and a sum over many records can be off by
	 * fractions of a cent.
	 */
	private double amount;
	private Date applyDate;
	private long applySystemUserID;
	private Timestamp applyTimestamp;
	/**
	 * A byte holds only -128 to 127, so any value stored here must fit that range.
	 */
	private byte origin;
	/**
	 * False on a new object; until the unapply fields are set, the date and timestamp read null
	 * and the user id reads zero.
	 */
	private boolean unapplied_YN;
	private Date unapplyDate;
	private long unapplySystemUserID;
	private Timestamp unapplyTimestamp;

	public CashApplication() {
	}

	public CashApplication(long id) {
		super(id);
	}

	public ARTransaction getDebitARTransaction() {
		return debitARTransaction;
	}

	public void setDebitARTransaction(ARTransaction debitARTransaction) {
		this.debitARTransaction = debitARTransaction;
	}

	public ARTransaction getCreditARTransaction() {
		return creditARTransaction;
	}

	public void setCreditARTransaction(ARTransaction creditARTransaction) {
		this.creditARTransaction = creditARTransaction;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Date getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}

	public long getApplySystemUserID() {
		return applySystemUserID;
	}

	public void setApplySystemUserID(long applySystemUserID) {
		this.applySystemUserID = applySystemUserID;
	}

	public Timestamp getApplyTimestamp() {
		return applyTimestamp;
	}

	public void setApplyTimestamp(Timestamp applyTimestamp) {
		this.applyTimestamp = applyTimestamp;
	}

	public byte getOrigin() {
		return origin;
	}

	public void setOrigin(byte origin) {
		this.origin = origin;
	}

	public boolean isUnapplied_YN() {
		return unapplied_YN;
	}

	public void setUnapplied_YN(boolean unapplied_YN) {
		this.unapplied_YN = unapplied_YN;
	}

	public Date getUnapplyDate() {
		return unapplyDate;
	}

	public void setUnapplyDate(Date unapplyDate) {
		this.unapplyDate = unapplyDate;
	}

	public long getUnapplySystemUserID() {
		return unapplySystemUserID;
	}

	public void setUnapplySystemUserID(long unapplySystemUserID) {
		this.unapplySystemUserID = unapplySystemUserID;
	}

	public Timestamp getUnapplyTimestamp() {
		return unapplyTimestamp;
	}

	public void setUnapplyTimestamp(Timestamp unapplyTimestamp) {
		this.unapplyTimestamp = unapplyTimestamp;
	}
}
