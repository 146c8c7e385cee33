/*
 * Serializable bean holding one condition, with the operator as an int code and the value as a
 * String whatever its type was.
 */
package obvatia.util;

import java.io.Serializable;

/**
 * One saved condition of a stored SelectionCriteria: field, operator and value.
 */
public class SelectionCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String field;
	private int operator;
	private String value;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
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
}
