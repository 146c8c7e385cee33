/*
 * A RemoteDataContainer limited to persistent objects and IPOTableRowHelper rows. The two-argument
 * constructor passes false for distinct.
 */
package obvatia.util;

import java.util.List;

import obvatia.bl.PersistentObject;

public class PORemoteDataContainer<T extends PersistentObject> extends RemoteDataContainer<T> {

	public PORemoteDataContainer(List<T> rows, IPOTableRowHelper tableRowHelper) {
		super(rows, tableRowHelper, false);
	}

	public PORemoteDataContainer(List<T> rows, IPOTableRowHelper tableRowHelper, boolean distinct) {
		super(rows, tableRowHelper, distinct);
	}
}
