/*
 * Describes a kind of route transaction with a single flag, approveManually_YN, which reads false
 * until set.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class RouteTransactionType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive boolean, so an unset flag and an explicit false look the same.
	 */
	private boolean approveManually_YN;

	public RouteTransactionType() {
	}

	public RouteTransactionType(long id) {
		super(id);
	}

	public boolean isApproveManually_YN() {
		return approveManually_YN;
	}

	public void setApproveManually_YN(boolean approveManually_YN) {
		this.approveManually_YN = approveManually_YN;
	}
}
