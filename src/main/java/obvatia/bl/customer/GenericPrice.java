/*
 * Base for the price classes in this package. It holds a double price, a start date, the
 * GeneralPriceList the price belongs to, and a char flag, each with plain accessors.
 */
package obvatia.bl.customer;

import java.sql.Date;

import obvatia.bl.PersistentObject;

public class GenericPrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double price;
	private Date startDate;
	private GeneralPriceList generalPriceList;
	/**
	 * Defaults to the zero char until set. No value is interpreted here.
	 */
	private char dbFlag;

	public GenericPrice() {
	}

	public GenericPrice(long id) {
		super(id);
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
