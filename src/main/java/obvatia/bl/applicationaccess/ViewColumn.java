/*
 * Persisted placement of one GridColumn inside one GridView, with its position and width as ints
 * and a one-character dbFlag. No value is checked, so two entries may share a position.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ViewColumn extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private GridView gridView;
	private GridColumn gridColumn;
	private int position;
	private int width;

	public ViewColumn() {
	}

	public ViewColumn(long id) {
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

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	private char dbFlag;

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
