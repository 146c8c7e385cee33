/*
 * A serializable class with no fields; an instance carries nothing beyond its type.
 */
package obvatia.dto.scan;

import java.io.Serializable;

public class DTOScansAndCountsPerRouteDate implements Serializable {

	private static final long serialVersionUID = 1L;

	public DTOScansAndCountsPerRouteDate() {
	}
}
