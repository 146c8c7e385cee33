/*
 * Persistent object that links one Grid to one GridView. Both references stay null until their
 * setters run, and the long constructor hands the id to PersistentObject.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class LastUsedGridView extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Grid grid;
	private GridView view;

	public LastUsedGridView() {
	}

	public LastUsedGridView(long id) {
		super(id);
	}

	public Grid getGrid() {
		return grid;
	}

	public void setGrid(Grid grid) {
		this.grid = grid;
	}

	public GridView getView() {
		return view;
	}

	public void setView(GridView view) {
		this.view = view;
	}
}
