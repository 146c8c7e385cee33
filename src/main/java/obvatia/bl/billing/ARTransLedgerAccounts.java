/*
 * Child row of an ARTransaction that books an amount to one ledger account within a business unit.
 * It implements IPOChild and points back to its parent through artransaction.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class ARTransLedgerAccounts extends PersistentObject implements IPOChild {
	private static final long serialVersionUID = 1L;

	/**
	 * Back-reference to the owning transaction; none of ARTransaction's fields holds a list of
	 * these rows.
	 */
	private ARTransaction artransaction;
	private LedgerAccount ledgerAccount;
	private BusinessUnit businessUnit;
	private double amount;
	/**
	 * Plain char that stays the char zero until a caller sets it; this class gives its values no
	 * meaning.
	 */
	private char dbFlag;

	public ARTransLedgerAccounts() {
	}

	public ARTransLedgerAccounts(long id) {
		super(id);
	}

	public ARTransaction getArtransaction() {
		return artransaction;
	}

	public void setArtransaction(ARTransaction artransaction) {
		this.artransaction = artransaction;
	}

	public LedgerAccount getLedgerAccount() {
		return ledgerAccount;
	}

	public void setLedgerAccount(LedgerAccount ledgerAccount) {
		this.ledgerAccount = ledgerAccount;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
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
