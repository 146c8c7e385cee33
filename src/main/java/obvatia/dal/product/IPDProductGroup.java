/*
 * Persistence contract for ProductGroup, adding nothing to IPersistenceDelegate.
 */
package obvatia.dal.product;

import obvatia.bl.product.ProductGroup;
import obvatia.dal.IPersistenceDelegate;

public interface IPDProductGroup extends IPersistenceDelegate<ProductGroup> {
}
