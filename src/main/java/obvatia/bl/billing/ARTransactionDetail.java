/*
 * Child line of an ARTransaction that assigns an amount to a business unit and a TurnoverGroup. It
 * implements IPOChild and points back to its parent through artransaction, which
 * ARTransaction.addARTransactionDetail does not set.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class ARTransactionDetail extends PersistentObject implements IPOChild {
	private static final long serialVersionUID = 1L;

	/**
	 * Left null unless set explicitly, even after the detail is added to a parent's list.
	 */
	private ARTransaction artransaction;
	private BusinessUnit businessUnit;
	private TurnoverGroup turnoverGroup;
	private double amount;
	/**
	 * Plain char that stays the char zero until a caller sets it, as in ARTransLedgerAccounts.
	 */
	private char dbFlag;

	public ARTransactionDetail() {
	}

	public ARTransactionDetail(long id) {
		super(id);
	}

	public ARTransaction getArtransaction() {
		return artransaction;
	}

	public void setArtransaction(ARTransaction artransaction) {
		this.artransaction = artransaction;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
