/*
 * Persistent set of query criteria: an ordered list of conditions, each a field, a relational
 * operator code, a value, a boolean operator code and a bracket count, plus optional visible and
 * ordered column lists, a begin and end row, a name and a global flag. Conditions are added and
 * removed by value and read back by index, and the index order is insertion order.
 */
package obvatia.util;

import java.io.Serializable;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;

public class SelectionCriteria extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Public mutable fields; equality is identity, since equals is not overridden.
	 */
	public static class ConditionObject implements Serializable {

		private static final long serialVersionUID = 1L;

		public String field;
		public int relOperator;
		public Object value;
		public int boolOperator;
		public int brackets;

		public ConditionObject(String field, int relOperator, Object value, int boolOperator, int brackets) {
			this.field = field;
			this.relOperator = relOperator;
			this.value = value;
			this.boolOperator = boolOperator;
			this.brackets = brackets;
		}

		@Override
		public String toString() {
			// Leaves the bracket count out, e.g. field f, operator 1, value 5 and boolean 9 print
			// as f 1 5 9.
			return field + " " + relOperator + " " + value + " " + boolOperator;
		}
	}

	private final ArrayList<ConditionObject> conditions = new ArrayList<ConditionObject>();
	private ArrayList<Integer> visibleColumns;
	private ArrayList<Integer> orderedColumns;
	private long beginRow = 0L;
	private long endRow = 0L;
	private String name;
	private String isGlobal = "N";

	public SelectionCriteria() {
	}

	public void addCondition(String field, int relOperator, Object value, int boolOperator) {
		addCondition(field, relOperator, value, boolOperator, 0);
	}

	public void addCondition(String field, int relOperator, Object value, int boolOperator, int brackets) {
		conditions.add(new ConditionObject(field, relOperator, value, boolOperator, brackets));
	}

	public void addEqualCondition(String field, long value) {
		// Uses the fixed operator codes 1 and 9 and boxes the value as a Long.
		addCondition(field, 1, Long.valueOf(value), 9);
	}

	/**
	 * Returns the first condition on the field, or null if there is none; conditions with a null
	 * field never match.
	 */
	public ConditionObject getConditionForField(String field) {
		for (ConditionObject co : conditions) {
			if (co.field != null && co.field.equals(field)) {
				return co;
			}
		}
		return null;
	}

	public void removeCondition(ConditionObject co) {
		// Removes by identity, so it needs an object taken from this list, such as the one
		// getConditionForField returns.
		conditions.remove(co);
	}

	public void removeCondition(String field, int relOperator, Object value, int boolOperator) {
		// Walks backwards so removing an entry does not shift the ones still to check; every match
		// goes, not just the first. Values compare as text, so Long 5 matches Integer 5 or "5";
		// brackets are not compared.
		for (int i = conditions.size() - 1; i >= 0; i--) {
			ConditionObject co = conditions.get(i);
			if (co.field != null && co.field.equals(field) && co.relOperator == relOperator && co.boolOperator == boolOperator
					&& String.valueOf(co.value).equals(String.valueOf(value))) {
				conditions.remove(i);
			}
		}
	}

	public void resetConditions() {
		conditions.clear();
	}

	public int getNoConditions() {
		return conditions.size();
	}

	public String getField(int index) {
		return conditions.get(index).field;
	}

	public int getRelOperator(int index) {
		return conditions.get(index).relOperator;
	}

	public Object getValue(int index) {
		return conditions.get(index).value;
	}

	public int getBoolOperator(int index) {
		return conditions.get(index).boolOperator;
	}

	public ArrayList<Integer> getVisibleColumns() {
		// Returns a copy, or null when no column was set; setVisibleColumns by contrast keeps the
		// caller's list itself.
		return visibleColumns == null ? null : new ArrayList<Integer>(visibleColumns);
	}

	public void setVisibleColumns(ArrayList<Integer> visibleColumns) {
		this.visibleColumns = visibleColumns;
	}

	public void addVisibleColumn(int column) {
		if (visibleColumns == null) {
			visibleColumns = new ArrayList<Integer>();
		}
		visibleColumns.add(Integer.valueOf(column));
	}

	public ArrayList<Integer> getOrderedColumns() {
		return orderedColumns == null ? null : new ArrayList<Integer>(orderedColumns);
	}

	public void setOrderedColumns(ArrayList<Integer> orderedColumns) {
		this.orderedColumns = orderedColumns;
	}

	public void addOrderedColumn(int column) {
		if (orderedColumns == null) {
			orderedColumns = new ArrayList<Integer>();
		}
		orderedColumns.add(Integer.valueOf(column));
	}

	public long getBeginRow() {
		return beginRow;
	}

	public void setBeginRow(long beginRow) {
		this.beginRow = beginRow;
	}

	public long getEndRow() {
		return endRow;
	}

	public void setEndRow(long endRow) {
		this.endRow = endRow;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsGlobal() {
		return isGlobal;
	}

	public void setIsGlobal(String isGlobal) {
		this.isGlobal = isGlobal;
	}

	@Override
	public String toString() {
		// Prints the conditions in order, e.g. SelectionCriteria[f 1 5 9].
		return "SelectionCriteria" + conditions;
	}
}
