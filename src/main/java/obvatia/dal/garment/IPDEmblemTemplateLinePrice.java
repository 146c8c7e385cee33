/*
 * Declares the persistence contract for EmblemTemplateLinePrice, adding nothing to
 * IPersistenceDelegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDEmblemTemplateLinePrice extends IPersistenceDelegate<EmblemTemplateLinePrice> {
}
