/*
 * Holds one business unit–activity link as a persistent child object. The owning unit is kept only
 * by its numeric ID, while the invoicing unit is held as a full object reference, and a
 * one-character flag is read and written through the IPOChild overrides.
 */
package obvatia.bl.plant;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Link of a business unit to an activity; the ID is the activity's ID.
 */
public class BusinessUnitActivities extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private long businessUnitID;
	private BusinessUnit invoicedByBusinessUnit;
	/**
	 * Starts as a single space and changes only through setDbFlag; nothing here checks which
	 * characters are set.
	 */
	private char dbFlag = ' ';

	public BusinessUnitActivities() {
	}

	public BusinessUnitActivities(long id) {
		super(id);
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public BusinessUnit getInvoicedByBusinessUnit() {
		return invoicedByBusinessUnit;
	}

	public void setInvoicedByBusinessUnit(BusinessUnit invoicedByBusinessUnit) {
		this.invoicedByBusinessUnit = invoicedByBusinessUnit;
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	@Override
	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
