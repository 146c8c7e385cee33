/*
 * Persisted column of a Grid, with a name, a back-reference to its grid and a one-character
 * database flag.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class GridColumn extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Grid.addColumn does not set this field, so callers must link both sides.
	 */
	private Grid grid;

	public GridColumn() {
	}

	public GridColumn(long id) {
		super(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Grid getGrid() {
		return grid;
	}

	public void setGrid(Grid grid) {
		this.grid = grid;
	}

	/**
	 * Starts as the zero char.
	 */
	private char dbFlag;

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
