/*
 * Builds SQL fragments from SelectionCriteria and binds their values. getSQLWhere writes one
 * clause per condition with "?" placeholders, and doBindVariables must then fill those
 * placeholders in the same order. prepareDynamicSql turns a full statement into either a count
 * query or a ROWNUM page. Settings such as the code length come from SessionCache, keyed by the
 * owner class.
 */
package obvatia.dal;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.util.SessionCache;

public class PersistenceDelegateHelper {

	private static final int DEFAULT_CODE_LENGTH = 10;

	private final Class<?> owner;

	public PersistenceDelegateHelper(Class<?> owner) {
		this.owner = owner;
	}

	/**
	 * The column falls back to propertyName when fieldName is null or blank. With buildValue the
	 * value is quoted and its inner quotes are doubled, so O'Brien becomes 'O''Brien'. Codes 13
	 * and 14 ignore the value, and codes 11, 12 and 16 compare UPPER(column) with LIKE.
	 */
	public String getOneWhereClause(String fieldName, String propertyName, int relOperator, String value, boolean buildValue) {
		String column = fieldName == null || fieldName.trim().isEmpty() ? propertyName : fieldName;
		String bind = value;
		if (buildValue && value != null) {
			bind = "'" + value.replace("'", "''") + "'";
		}
		switch (relOperator) {
		case 13:
			return column + " IS NULL";
		case 14:
			return column + " IS NOT NULL";
		case 11:
		case 12:
		case 16:
			return "UPPER(" + column + ") LIKE " + bind;
		default:
			// Other codes go through relationalOperator, which throws IllegalArgumentException for
			// any code it does not map, such as 9 or 10.
			return column + " " + relationalOperator(relOperator) + " " + bind;
		}
	}

	private static String relationalOperator(int relOperator) {
		switch (relOperator) {
		case 1:
			return "=";
		case 2:
			return "<>";
		case 3:
			return ">";
		case 4:
			return ">=";
		case 5:
			return "<=";
		case 6:
			return "<";
		case 7:
		case 8:
		case 11:
		case 12:
		case 15:
		case 16:
			return "LIKE";
		}
		throw new IllegalArgumentException("Wrong relational operator " + relOperator);
	}

	private static String booleanOperator(int boolOperator) {
		switch (boolOperator) {
		case 9:
			return "AND";
		case 10:
			return "OR";
		}
		throw new IllegalArgumentException("Wrong boolean operator " + boolOperator);
	}

	/**
	 * Returns null, not an empty string, when there are no conditions. The boolean operator of
	 * condition 0 is never read. If the helper maps name to NAME and age to AGE, the conditions
	 * (name, 1) and then (age, 3, joined by 9) give "NAME = ? AND AGE > ?".
	 */
	public String getSQLWhere(SelectionCriteria sc, IDynamicSqlHelper helper) {
		if (sc == null || sc.getNoConditions() == 0) {
			return null;
		}
		StringBuilder sqlWhere = new StringBuilder();
		for (int i = 0; i < sc.getNoConditions(); i++) {
			String column = helper.getDBColumnByProperty(sc.getField(i));
			if (column == null) {
				column = sc.getField(i);
			}
			if (i > 0) {
				sqlWhere.append(' ').append(booleanOperator(sc.getBoolOperator(i))).append(' ');
			}
			sqlWhere.append(getOneWhereClause(column, sc.getField(i), sc.getRelOperator(i), "?", false));
		}
		return sqlWhere.toString();
	}

	/**
	 * Returns the next free parameter index. Starting at 1 with three conditions where the middle
	 * one is code 13, values go to indexes 1 and 2, and 3 is returned.
	 */
	public int doBindVariables(int startBindingFrom, PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		int index = startBindingFrom;
		if (sc == null) {
			return index;
		}
		for (int i = 0; i < sc.getNoConditions(); i++) {
			int relOperator = sc.getRelOperator(i);
			// getSQLWhere writes IS NULL or IS NOT NULL for these codes with no placeholder, so
			// binding a value here would shift every later one.
			if (relOperator == 13 || relOperator == 14) {
				continue;
			}
			stmt.setObject(index++, getBinding(i, sc));
		}
		return index;
	}

	public Object getBinding(int index, SelectionCriteria sc) {
		Object value = sc.getValue(index);
		if (value instanceof Boolean) {
			value = ((Boolean) value).booleanValue() ? "Y" : "N";
		}
		if (value instanceof Character) {
			value = value.toString();
		}
		String fieldName = sc.getField(index);
		switch (sc.getRelOperator(index)) {
		case 3:
		case 4:
		case 5:
		case 6:
			// For comparison codes 3 to 6 on a field named code or ending in .code, the value is
			// padded with '0' through ABSUtil.LeftPad to the session's codeLength, which is 10
			// when unset.
			if (fieldName != null && (fieldName.endsWith(".code") || fieldName.equals("code"))) {
				Integer codeLength = (Integer) SessionCache.getSessionVariable(owner, "codeLength", Integer.valueOf(DEFAULT_CODE_LENGTH));
				return ABSUtil.LeftPad(value.toString(), codeLength.intValue(), '0');
			}
			return value;
		// Wildcards go into the bound value, not the SQL text. For "ab", code 8 gives "ab%", code
		// 7 gives "%ab%" and code 15 gives "%ab".
		case 8:
			return value + "%";
		case 7:
			return "%" + value + "%";
		case 15:
			return "%" + value;
		case 16:
			return ABSUtil.getUpperValueSpecialCasing(value.toString());
		case 11:
			return ABSUtil.getUpperValueSpecialCasing(value.toString()) + "%";
		case 12:
			return "%" + ABSUtil.getUpperValueSpecialCasing(value.toString()) + "%";
		}
		return value;
	}

	/**
	 * A null sc returns fullStatement unchanged. A beginRow of 0 yields a count query, which adds
	 * " from " unless fromAndWhereClause already starts with "from ". Any other beginRow yields
	 * the paged statement.
	 */
	public String prepareDynamicSql(SelectionCriteria sc, String fromAndWhereClause, String additionalWhere, String countColumn,
			IDynamicSqlHelper helper, String fullStatement) {
		if (sc == null) {
			return fullStatement;
		}
		if (sc.getBeginRow() == 0L) {
			return "select count(" + countColumn + ")" + (fromAndWhereClause.trim().toLowerCase().startsWith("from ") ? " " : " from ") + fromAndWhereClause + (additionalWhere == null ? "" : additionalWhere);
		}
		String ordered = fullStatement;
		ArrayList<Integer> orderedColumns = sc.getOrderedColumns();
		if (orderedColumns != null && !orderedColumns.isEmpty()) {
			StringBuilder orderBy = new StringBuilder();
			for (Integer col : orderedColumns) {
				// A negative index sorts descending and uses its absolute value for the name
				// lookup. For example, [2, -5] naming A and B gives " ORDER BY A ASC, B DESC".
				// Blank names are skipped.
				String name = helper.getDBColumnNameByIndex(Math.abs(col.intValue()));
				if (name == null || name.trim().isEmpty()) {
					continue;
				}
				orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ").append(name.trim()).append(col.intValue() < 0 ? " DESC" : " ASC");
			}
			if (orderBy.length() > 0) {
				// Everything from the last ORDER BY, matched in any case, is cut off and replaced
				// by the new ordering.
				int idxOrder = fullStatement.toUpperCase().lastIndexOf("ORDER BY");
				ordered = (idxOrder >= 0 ? fullStatement.substring(0, idxOrder) : fullStatement) + orderBy;
			}
		}
		// The caller binds two parameters here: the highest row number first, then the lowest.
		return "select * from (select inner_q.*, ROWNUM rnum from (" + ordered + ") inner_q where ROWNUM <= ?) where rnum >= ?";
	}

	public Object[][] getAdditionalColumnsByRowNumOverride() {
		return (Object[][]) SessionCache.getSessionVariable(owner, "additionalColumnsByRowNum", null);
	}

	public int[][] getDuplicateColumnsByRowNumOverride() {
		return (int[][]) SessionCache.getSessionVariable(owner, "duplicateColumnsByRowNum", null);
	}
}
