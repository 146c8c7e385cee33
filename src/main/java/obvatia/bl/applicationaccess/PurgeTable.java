/*
 * Persistent entry that names a table by its table name and a description, with plain accessors
 * and no validation of either.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class PurgeTable extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String tableName;
	private String description;

	public PurgeTable() {
	}

	public PurgeTable(long id) {
		super(id);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
