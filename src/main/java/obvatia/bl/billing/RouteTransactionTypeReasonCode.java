/*
 * Pairs one RouteTransactionType with one ReasonCode as its own persistent record. Both references
 * start null, and nothing here prevents two records from holding the same pair.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

public class RouteTransactionTypeReasonCode extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private RouteTransactionType routeTransactionType;
	private ReasonCode reasonCode;

	public RouteTransactionTypeReasonCode() {
	}

	public RouteTransactionTypeReasonCode(long id) {
		super(id);
	}

	public RouteTransactionType getRouteTransactionType() {
		return routeTransactionType;
	}

	public void setRouteTransactionType(RouteTransactionType routeTransactionType) {
		this.routeTransactionType = routeTransactionType;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}
}
