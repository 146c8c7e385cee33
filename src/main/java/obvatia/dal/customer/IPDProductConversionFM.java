/*
 * Persistence contract for ProductConversionFM with only the inherited IPDPOChild operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversionFM;
import obvatia.dal.IPDPOChild;

public interface IPDProductConversionFM extends IPDPOChild<ProductConversionFM> {
}
