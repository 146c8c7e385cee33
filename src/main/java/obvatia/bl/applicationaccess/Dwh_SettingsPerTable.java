/*
 * Persisted per-table entry that names a table and records whether it is exported, linked to a
 * Dwh_Settings record by numeric ID.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class Dwh_SettingsPerTable extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw ID rather than a Dwh_Settings reference, so the link is not checked here and is 0
	 * until set.
	 */
	private long dwhSettingsID;
	private String tableName;
	/**
	 * Defaults to false.
	 */
	private boolean export;

	public Dwh_SettingsPerTable() {
	}

	public Dwh_SettingsPerTable(long id) {
		super(id);
	}

	public long getDwhSettingsID() {
		return dwhSettingsID;
	}

	public void setDwhSettingsID(long dwhSettingsID) {
		this.dwhSettingsID = dwhSettingsID;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public boolean isExport() {
		return export;
	}

	public void setExport(boolean export) {
		this.export = export;
	}
}
