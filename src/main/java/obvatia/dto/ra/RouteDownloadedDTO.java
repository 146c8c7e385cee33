/*
 * Serializable wrapper around a single long routeID, which reads 0 until setRouteID is called.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class RouteDownloadedDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeID;

	public RouteDownloadedDTO() {
	}

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}
}
