/*
 * Holds a code and three day counts, net payment days and two discount day counts, under a
 * persistent id.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class PaymentTerms extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int netPaymentDays;
	private String code;
	/**
	 * Nothing here keeps discountDays or discountDays2 non-negative or below netPaymentDays.
	 */
	private int discountDays;
	private int discountDays2;

	public PaymentTerms() {
	}

	public PaymentTerms(long id) {
		super(id);
	}

	public int getNetPaymentDays() {
		return netPaymentDays;
	}

	public void setNetPaymentDays(int netPaymentDays) {
		this.netPaymentDays = netPaymentDays;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDiscountDays() {
		return discountDays;
	}

	public void setDiscountDays(int discountDays) {
		this.discountDays = discountDays;
	}

	public int getDiscountDays2() {
		return discountDays2;
	}

	public void setDiscountDays2(int discountDays2) {
		this.discountDays2 = discountDays2;
	}
}
