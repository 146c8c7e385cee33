/*
 * Declares the persistence contract for EmblemTemplateLine, adding nothing to
 * IPersistenceDelegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.dal.IPersistenceDelegate;

public interface IPDEmblemTemplateLine extends IPersistenceDelegate<EmblemTemplateLine> {
}
