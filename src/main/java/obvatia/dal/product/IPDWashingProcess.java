/*
 * Persistence delegate contract for washing processes, with no operations beyond the generic ones.
 */
package obvatia.dal.product;

import obvatia.bl.product.WashingProcess;
import obvatia.dal.IPersistenceDelegate;

public interface IPDWashingProcess extends IPersistenceDelegate<WashingProcess> {
}
