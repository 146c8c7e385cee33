/*
 * Persisted filter condition on a GridView: one GridColumn, an operator held as an int code and a
 * comparison value held as a String whatever the column's type, plus a char dbFlag.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ViewFilter extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private GridView gridView;
	private GridColumn gridColumn;
	/**
	 * A bare int whose valid codes are not listed in this class, so any number is stored.
	 */
	private int operator;
	private String value;

	public ViewFilter() {
	}

	public ViewFilter(long id) {
		super(id);
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	public GridColumn getGridColumn() {
		return gridColumn;
	}

	public void setGridColumn(GridColumn gridColumn) {
		this.gridColumn = gridColumn;
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	private char dbFlag;

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
