/*
 * Persisted filter value for a GridView that is keyed by a component name string instead of a
 * GridColumn, with a String value and a char dbFlag. componentName is kept as plain text and is
 * not tied to any object in this class.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ViewMiscFilter extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private GridView gridView;
	private String componentName;
	private String value;

	public ViewMiscFilter() {
	}

	public ViewMiscFilter(long id) {
		super(id);
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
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
