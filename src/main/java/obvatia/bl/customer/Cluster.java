/*
 * A cluster with a code and an invoice frequency. The frequency is a reference to an
 * InvoiceFrequency object of the billing package and is null until set.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;

public class Cluster extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private InvoiceFrequency invoiceFrequency;

	public Cluster() {
	}

	public Cluster(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}
}
