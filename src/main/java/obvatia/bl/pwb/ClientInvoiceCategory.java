/*
 * Persistent invoice category holding the payment terms applied to it; since it declares no
 * constructor, only the implicit no-argument one exists.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PaymentTerms;

public class ClientInvoiceCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PaymentTerms paymentTerms;

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}
}
