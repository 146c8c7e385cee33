/*
 * A persistent price for a wearer function that applies from a start date. The class only holds
 * the link, the price and the date. It does not pick one price among several rows.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class DefaultWearerPrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WearerFunction wearerFunction;
	private double price;
	/**
	 * java.sql.Date; null until set.
	 */
	private Date startDate;

	public DefaultWearerPrice() {
	}

	public DefaultWearerPrice(long id) {
		super(id);
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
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
}
