/*
 * Persisted saved view of a Grid that may be shared and owned by a user, holding lists of view
 * columns, filters and miscellaneous filters. The lists start null and are created on the first
 * add call, so anything reading them through the getters must allow for null.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class GridView extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private Grid grid;
	/**
	 * Defaults to false.
	 */
	private boolean shared;
	/**
	 * May be null; nothing here ties ownership to the shared flag.
	 */
	private SysUserProfile ownerUser;
	/**
	 * All three lists start null, unlike Grid's column list, which starts empty.
	 */
	private ArrayList<ViewColumn> viewColumns;
	private ArrayList<ViewFilter> viewFilters;
	private ArrayList<ViewMiscFilter> viewMiscFilters;

	public GridView() {
	}

	public GridView(long id) {
		super(id);
	}

	public Grid getGrid() {
		return grid;
	}

	public void setGrid(Grid grid) {
		this.grid = grid;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public SysUserProfile getOwnerUser() {
		return ownerUser;
	}

	public void setOwnerUser(SysUserProfile ownerUser) {
		this.ownerUser = ownerUser;
	}

	/**
	 * Returns the live list or null; no copy is made.
	 */
	public ArrayList<ViewColumn> getViewColumns() {
		return viewColumns;
	}

	public void setViewColumns(ArrayList<ViewColumn> viewColumns) {
		this.viewColumns = viewColumns;
	}

	public ArrayList<ViewFilter> getViewFilters() {
		return viewFilters;
	}

	public void setViewFilters(ArrayList<ViewFilter> viewFilters) {
		this.viewFilters = viewFilters;
	}

	public ArrayList<ViewMiscFilter> getViewMiscFilters() {
		return viewMiscFilters;
	}

	public void setViewMiscFilters(ArrayList<ViewMiscFilter> viewMiscFilters) {
		this.viewMiscFilters = viewMiscFilters;
	}

	/**
	 * Creates the list on first use, then appends at the end; addViewFilter and addViewMiscFilter
	 * follow the same pattern for their lists.
	 */
	public void addViewColumn(ViewColumn viewColumn) {
		if (viewColumns == null) {
			viewColumns = new ArrayList<ViewColumn>();
		}
		viewColumns.add(viewColumn);
	}

	public void addViewFilter(ViewFilter viewFilter) {
		if (viewFilters == null) {
			viewFilters = new ArrayList<ViewFilter>();
		}
		viewFilters.add(viewFilter);
	}

	public void addViewMiscFilter(ViewMiscFilter viewMiscFilter) {
		if (viewMiscFilters == null) {
			viewMiscFilters = new ArrayList<ViewMiscFilter>();
		}
		viewMiscFilters.add(viewMiscFilter);
	}
}
