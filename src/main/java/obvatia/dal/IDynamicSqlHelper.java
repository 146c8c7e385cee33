/*
 * Declares lookups from a property name or a column index to a database column name, plus extra
 * per-row columns.
 */
package obvatia.dal;

public interface IDynamicSqlHelper {

	String getDBColumnByProperty(String property);

	String getDBColumnNameByIndex(int index);

	Object[][] getAdditionalColumnsByRowNumOverride();
}
