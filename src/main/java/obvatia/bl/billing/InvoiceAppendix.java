/*
 * Ties an InvoiceHeader to an int appendix type and a free-text description, stored without
 * checks.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class InvoiceAppendix extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private InvoiceHeader invoiceHeader;
	/**
	 * Same name and int type as the field in InvoiceAppendixDefinition; no range is enforced here,
	 * and a new object reads zero.
	 */
	private int invoiceAppendixType;
	private String description;

	public InvoiceAppendix() {
	}

	public InvoiceAppendix(long id) {
		super(id);
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public int getInvoiceAppendixType() {
		return invoiceAppendixType;
	}

	public void setInvoiceAppendixType(int invoiceAppendixType) {
		this.invoiceAppendixType = invoiceAppendixType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
