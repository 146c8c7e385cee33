/*
 * Persistent per-customer setting pairing a WeighingCategory with an int invoice method code; the
 * code is stored without checks, and the category is null until set.
 */
package obvatia.bl.customer;

import obvatia.bl.product.WeighingCategory;
import obvatia.bl.PersistentObject;

public class WeighingCategoryPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;
	private WeighingCategory weighingCategory;
	private int invoiceMethod;

	public WeighingCategoryPerCustomer() {
	}

	public WeighingCategoryPerCustomer(long id) {
		super(id);
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public int getInvoiceMethod() {
		return invoiceMethod;
	}

	public void setInvoiceMethod(int invoiceMethod) {
		this.invoiceMethod = invoiceMethod;
	}
}
