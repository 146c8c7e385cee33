/*
 * Turns one Product into a row array for a table built through IPOTableRowHelper. It picks the
 * description in the given language and falls back to the product's default description.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.product.Product;
import obvatia.util.IPOTableRowHelper;

public class BundleProductsRowHelper implements IPOTableRowHelper {

	private final Language language;
	private final boolean lav;

	public BundleProductsRowHelper(Language language, boolean lav) {
		this.language = language;
		this.lav = lav;
	}

	@Override
	public Object mapObjectToRow(Object obj) {
		// The cast throws ClassCastException if anything other than a Product is passed in.
		Product product = (Product) obj;
		// A null language skips the localized lookup, and a missing translation also drops to the
		// default description below.
		DescriptionObject desc = language == null ? null : product.getDescription(language);
		if (desc == null) {
			desc = product.getDescription();
		}
		String description = desc == null ? null : desc.getDescription();
		// With lav set, a row has four entries (ID, code, description, short description),
		// otherwise three, so the table's columns must be built to match this flag.
		if (lav) {
			return new Object[] { Long.valueOf(product.getID()), product.getCode(), description, product.getShortDescription() };
		}
		return new Object[] { Long.valueOf(product.getID()), product.getCode(), description };
	}
}
