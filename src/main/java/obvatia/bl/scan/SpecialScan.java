/*
 * A persistent, described record that ties a code to a Stay and a TransactionType; it only stores
 * these references as given and applies no checks to them.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.Stay;

public class SpecialScan extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private Stay stay;
	private TransactionType transactionType;
	private String code;

	public SpecialScan() {
	}

	/**
	 * The id goes straight to the PersistentObjectDesc constructor.
	 */
	public SpecialScan(long id) {
		super(id);
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
