/*
 * Pairs a price with a start date for one wearer employment in a field-only bean with no
 * validation, so a null startDate or a negative price is stored as given.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class WearerEmpPrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WearerEmployment wearerEmployment;
	/**
	 * A double, so amounts such as 0.1 are held only approximately.
	 */
	private double price;
	private Date startDate;

	public WearerEmpPrice() {
	}

	public WearerEmpPrice(long id) {
		super(id);
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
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
