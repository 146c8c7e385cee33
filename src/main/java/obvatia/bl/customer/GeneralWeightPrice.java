/*
 * Keys a price by WeighingCategory and adds an int invoice method on top of the fields inherited
 * from GenericPrice.
 */
package obvatia.bl.customer;

import obvatia.bl.product.WeighingCategory;

public class GeneralWeightPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private WeighingCategory weighingCategory;
	/**
	 * An int whose values are neither checked nor interpreted here.
	 */
	private int invoiceMethod;

	public GeneralWeightPrice() {
	}

	public GeneralWeightPrice(long id) {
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
