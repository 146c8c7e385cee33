/*
 * Ties a persisted internal calculation record to its business unit; apart from the ID taken by
 * the second constructor, that reference is its only state.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class BusinessUnitInternalCalcInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;

	public BusinessUnitInternalCalcInfo() {
	}

	public BusinessUnitInternalCalcInfo(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}
}
