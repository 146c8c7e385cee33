/*
 * Describes a kind of invoice line with a type string and a factory description, on top of what
 * PersistentObjectDesc supplies; InvoiceLine refers to it through its invoiceLineType field.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

public class InvoiceLineType extends PersistentObjectDesc {
	private static final long serialVersionUID = 1L;

	private String type;
	private String factoryDescription;

	public InvoiceLineType() {
	}

	public InvoiceLineType(long id) {
		super(id);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}
}
