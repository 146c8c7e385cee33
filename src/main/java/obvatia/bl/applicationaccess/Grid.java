/*
 * Persisted grid definition with a name, a default GridView and an ordered list of GridColumn
 * entries. Helper methods append a column and find one by name.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class Grid extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private GridView defaultGridView;
	/**
	 * Starts as an empty list, but setGridColumns can replace it with null; addColumn and
	 * getGridColumnByName both allow for that.
	 */
	private ArrayList<GridColumn> gridColumns = new ArrayList<GridColumn>();

	public Grid() {
	}

	public Grid(long id) {
		super(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GridView getDefaultGridView() {
		return defaultGridView;
	}

	public void setDefaultGridView(GridView defaultGridView) {
		this.defaultGridView = defaultGridView;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this grid's columns.
	 */
	public ArrayList<GridColumn> getGridColumns() {
		return gridColumns;
	}

	public void setGridColumns(ArrayList<GridColumn> gridColumns) {
		this.gridColumns = gridColumns;
	}

	/**
	 * Recreates the list if it was set to null, then appends at the end; it does not set the
	 * column's grid back-reference.
	 */
	public void addColumn(GridColumn column) {
		if (gridColumns == null) {
			gridColumns = new ArrayList<GridColumn>();
		}
		gridColumns.add(column);
	}

	/**
	 * Linear, case-sensitive search that returns the first column whose name equals the argument,
	 * so with duplicate names the earlier column wins. A null list or a null name gives null.
	 */
	public GridColumn getGridColumnByName(String columnName) {
		if (gridColumns == null || columnName == null) {
			return null;
		}
		for (GridColumn column : gridColumns) {
			if (columnName.equals(column.getName())) {
				return column;
			}
		}
		return null;
	}
}
