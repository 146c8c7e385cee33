/*
 * Persistence contract for AlternativeSizeDefinition, adding nothing to IPDPOChild.
 */
package obvatia.dal.product;

import obvatia.bl.product.AlternativeSizeDefinition;
import obvatia.dal.IPDPOChild;

public interface IPDAlternativeSizeDefinition extends IPDPOChild<AlternativeSizeDefinition> {
}
