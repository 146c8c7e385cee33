/*
 * Maps one object to its table-row representation.
 */
package obvatia.util;

public interface ITableRowHelper {

	Object mapObjectToRow(Object obj);
}
