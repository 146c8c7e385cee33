/*
 * Turns one UniqueBundle into a seven-cell table row: ID, code, customer number, customer name,
 * product code, product description and quantity. The product description is taken in the helper's
 * language when one is found there.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.scan.UniqueBundle;
import obvatia.util.IPOTableRowHelper;

public class UniqueBundlesRowHelper implements IPOTableRowHelper {

	private final Language language;

	public UniqueBundlesRowHelper(Language language) {
		this.language = language;
	}

	@Override
	public Object mapObjectToRow(Object obj) {
		// Any object other than a UniqueBundle fails with a ClassCastException.
		UniqueBundle bundle = (UniqueBundle) obj;
		String productDesc = null;
		if (bundle.getProduct() != null) {
			// The language-specific description is tried first, and the product's default
			// description is used when the language is null or has no entry.
			DescriptionObject desc = language == null ? null : bundle.getProduct().getDescription(language);
			if (desc == null) {
				desc = bundle.getProduct().getDescription();
			}
			productDesc = desc == null ? null : desc.getDescription();
		}
		// The column order is fixed; a missing customer or product leaves its cells null while the
		// ID, code and quantity are always filled.
		return new Object[] { Long.valueOf(bundle.getID()), bundle.getCode(),
				bundle.getCustomer() == null ? null : Long.valueOf(bundle.getCustomer().getNumber()),
				bundle.getCustomer() == null ? null : bundle.getCustomer().getName(),
				bundle.getProduct() == null ? null : bundle.getProduct().getCode(), productDesc,
				Integer.valueOf(bundle.getQuantity()) };
	}
}
