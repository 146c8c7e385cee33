/*
 * Stores, for one business unit and a start date, seven int values named prewashDay1 to
 * prewashDay7, each with its own getter and setter. Nothing here ties the seven values to each
 * other or checks their ranges. No method takes a day index, so code that needs day n must call
 * the matching accessor itself.
 */
package obvatia.bl.plant;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class BUPreWashDaysDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Date startDate;
	private int prewashDay1;
	private int prewashDay2;
	private int prewashDay3;
	private int prewashDay4;
	private int prewashDay5;
	private int prewashDay6;
	private int prewashDay7;

	public BUPreWashDaysDefinition() {
	}

	public BUPreWashDaysDefinition(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * The getter and setter pass the same mutable Date object through, so changing that date
	 * afterwards, for example with setTime, also changes this definition's start date.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getPrewashDay1() {
		return prewashDay1;
	}

	public void setPrewashDay1(int prewashDay1) {
		this.prewashDay1 = prewashDay1;
	}

	public int getPrewashDay2() {
		return prewashDay2;
	}

	public void setPrewashDay2(int prewashDay2) {
		this.prewashDay2 = prewashDay2;
	}

	public int getPrewashDay3() {
		return prewashDay3;
	}

	public void setPrewashDay3(int prewashDay3) {
		this.prewashDay3 = prewashDay3;
	}

	public int getPrewashDay4() {
		return prewashDay4;
	}

	public void setPrewashDay4(int prewashDay4) {
		this.prewashDay4 = prewashDay4;
	}

	public int getPrewashDay5() {
		return prewashDay5;
	}

	public void setPrewashDay5(int prewashDay5) {
		this.prewashDay5 = prewashDay5;
	}

	public int getPrewashDay6() {
		return prewashDay6;
	}

	public void setPrewashDay6(int prewashDay6) {
		this.prewashDay6 = prewashDay6;
	}

	public int getPrewashDay7() {
		return prewashDay7;
	}

	public void setPrewashDay7(int prewashDay7) {
		this.prewashDay7 = prewashDay7;
	}
}
