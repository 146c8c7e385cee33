/*
 * Describable type record for AR transactions, built on PersistentObjectDesc, that adds a code, a
 * factory description, a type number, a debit/credit marker and a predefined flag.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

public class ARTransactionType extends PersistentObjectDesc {
	private static final long serialVersionUID = 1L;

	private String code;
	private String factoryDescription;
	private int typeNumber;
	/**
	 * Separate from ARTransaction.debitCredit; nothing in these classes copies one into the other,
	 * and BillingService reads only the transaction's own value.
	 */
	private String debitCredit;
	private boolean predefined;

	public ARTransactionType() {
	}

	public ARTransactionType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public int getTypeNumber() {
		return typeNumber;
	}

	public void setTypeNumber(int typeNumber) {
		this.typeNumber = typeNumber;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public boolean isPredefined() {
		return predefined;
	}

	public void setPredefined(boolean predefined) {
		this.predefined = predefined;
	}
}
