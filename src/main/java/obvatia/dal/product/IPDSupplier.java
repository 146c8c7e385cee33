/*
 * Persistence delegate contract for suppliers, with no operations beyond the generic ones.
 */
package obvatia.dal.product;

import obvatia.bl.product.Supplier;
import obvatia.dal.IPersistenceDelegate;

public interface IPDSupplier extends IPersistenceDelegate<Supplier> {
}
