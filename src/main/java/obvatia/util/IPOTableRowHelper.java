/*
 * Row helper type required by the PORemoteDataContainer constructors; it declares no methods of
 * its own.
 */
package obvatia.util;

public interface IPOTableRowHelper extends ITableRowHelper {
}
