/*
 * Persistence contract for Color, adding nothing to IPersistenceDelegate.
 */
package obvatia.dal.product;

import obvatia.bl.product.Color;
import obvatia.dal.IPersistenceDelegate;

public interface IPDColor extends IPersistenceDelegate<Color> {
}
