package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class RouteTransactionTypeReasonCode extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public RouteTransactionTypeReasonCode() {
	}

	public RouteTransactionTypeReasonCode(long id) {
		super(id);
	}
}
