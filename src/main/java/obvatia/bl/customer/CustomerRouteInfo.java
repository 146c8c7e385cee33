/*
 * Carries a single route description string as a Serializable bean without an id.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class CustomerRouteInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String routeDescription;

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}
}
