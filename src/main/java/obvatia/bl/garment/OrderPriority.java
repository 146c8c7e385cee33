/*
 * A persistent order priority that extends the description base with a sequence number, a priority
 * code and a color string. It also nests an order type enum.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

public class OrderPriority extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * A short that is 0 until set; this class does not sort priorities by it.
	 */
	private short sequenceNumber;
	private String priorityCode;
	private String priorityColor;

	public OrderPriority() {
	}

	public OrderPriority(long id) {
		super(id);
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getPriorityCode() {
		return priorityCode;
	}

	public void setPriorityCode(String priorityCode) {
		this.priorityCode = priorityCode;
	}

	public String getPriorityColor() {
		return priorityColor;
	}

	public void setPriorityColor(String priorityColor) {
		this.priorityColor = priorityColor;
	}
	/**
	 * Enum with one constant, WORKORDER, whose int value 1 is returned by getValue.
	 */
	public enum OrderType {
		WORKORDER(1);

		private final int value;

		OrderType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

}
