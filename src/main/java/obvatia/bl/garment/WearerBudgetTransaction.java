/*
 * Holds one budget transaction for a wearer employment as a plain bean whose fields are set and
 * read one at a time, with no logic linking them. Values are kept exactly as given. Setting
 * actualBudget, reservedAdjustment or actualReserved never recomputes the others, so a caller that
 * derives one from the rest must keep them consistent itself.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

public class WearerBudgetTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WearerEmployment wearerEmployment;
	private long workWorderNumber;
	private Date transactionDate;
	private int actualBudget;
	private int reservedAdjustment;
	private int actualReserved;
	/**
	 * Stored as a byte, so only values from -128 to 127 fit; an int must be cast by the caller,
	 * and that cast silently wraps larger numbers.
	 */
	private byte origin;
	private Product product;

	public WearerBudgetTransaction() {
	}

	public WearerBudgetTransaction(long id) {
		super(id);
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public long getWorkWorderNumber() {
		return workWorderNumber;
	}

	public void setWorkWorderNumber(long workWorderNumber) {
		this.workWorderNumber = workWorderNumber;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public int getActualBudget() {
		return actualBudget;
	}

	public void setActualBudget(int actualBudget) {
		this.actualBudget = actualBudget;
	}

	public int getReservedAdjustment() {
		return reservedAdjustment;
	}

	public void setReservedAdjustment(int reservedAdjustment) {
		this.reservedAdjustment = reservedAdjustment;
	}

	public int getActualReserved() {
		return actualReserved;
	}

	public void setActualReserved(int actualReserved) {
		this.actualReserved = actualReserved;
	}

	public byte getOrigin() {
		return origin;
	}

	public void setOrigin(byte origin) {
		this.origin = origin;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
