/*
 * Persistence contract for ProductLink, adding nothing to IPersistenceDelegate.
 */
package obvatia.dal.product;

import obvatia.bl.product.ProductLink;
import obvatia.dal.IPersistenceDelegate;

public interface IPDProductLink extends IPersistenceDelegate<ProductLink> {
}
