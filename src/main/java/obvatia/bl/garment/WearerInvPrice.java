/*
 * Records a price that starts on a given date for one wearer inventory, and as an IPOChild also
 * carries a one-character dbFlag; all fields are independent and stored unchecked.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class WearerInvPrice extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private WearerInventory wearerInventory;
	private double price;
	private Date startDate;
	/**
	 * A char defaults to the zero character until set, so an unassigned flag is told apart only by
	 * comparing with that.
	 */
	private char dbFlag;

	public WearerInvPrice() {
	}

	public WearerInvPrice(long id) {
		super(id);
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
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

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

}
