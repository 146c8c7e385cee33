/*
 * Extends UniqueItem with state for a pool item: a distribution point, a related customer held by
 * numeric id, and three DTOCode values read through getDTOProd, getDTOSize and getDTOFM.
 */
package obvatia.bl.scan;

import obvatia.bl.customer.DistributionPoint;
import obvatia.dto.DTOCode;

public class UniqueItemPool extends UniqueItem {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	/**
	 * This is a long id rather than a Customer, so it is 0 until set and is not kept in step with
	 * relatedCustomer or customer.
	 */
	private long debtOrMasterAccntRelatedCustID;
	private DTOCode dTOProd;
	private DTOCode dTOSize;
	private DTOCode dTOFM;

	public UniqueItemPool() {
	}

	public UniqueItemPool(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public long getDebtOrMasterAccntRelatedCustID() {
		return debtOrMasterAccntRelatedCustID;
	}

	public void setDebtOrMasterAccntRelatedCustID(long debtOrMasterAccntRelatedCustID) {
		this.debtOrMasterAccntRelatedCustID = debtOrMasterAccntRelatedCustID;
	}

	public DTOCode getDTOProd() {
		return dTOProd;
	}

	public void setDTOProd(DTOCode dTOProd) {
		this.dTOProd = dTOProd;
	}

	public DTOCode getDTOSize() {
		return dTOSize;
	}

	public void setDTOSize(DTOCode dTOSize) {
		this.dTOSize = dTOSize;
	}

	public DTOCode getDTOFM() {
		return dTOFM;
	}

	public void setDTOFM(DTOCode dTOFM) {
		this.dTOFM = dTOFM;
	}
}
