/*
 * Billing settings that Client holds through getBillingInfo: an int self-payment value, an invoice
 * category, an int labels-free-of-charge value and a long debtor number. All are plain fields with
 * no checks, defaulting to 0 or null.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class ClientBillingInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int selfPayment;
	private ClientInvoiceCategory invoiceCategory;
	private int labelsFreeOfCharge;
	private long debtorNr;

	public ClientBillingInfo() {
	}

	public ClientBillingInfo(long id) {
		super(id);
	}

	public int getSelfPayment() {
		return selfPayment;
	}

	public void setSelfPayment(int selfPayment) {
		this.selfPayment = selfPayment;
	}

	public int getLabelsFreeOfCharge() {
		return labelsFreeOfCharge;
	}

	public void setLabelsFreeOfCharge(int labelsFreeOfCharge) {
		this.labelsFreeOfCharge = labelsFreeOfCharge;
	}

	public long getDebtorNr() {
		return debtorNr;
	}

	public void setDebtorNr(long debtorNr) {
		this.debtorNr = debtorNr;
	}

	public ClientInvoiceCategory getInvoiceCategory() {
		return invoiceCategory;
	}

	public void setInvoiceCategory(ClientInvoiceCategory invoiceCategory) {
		this.invoiceCategory = invoiceCategory;
	}
}
