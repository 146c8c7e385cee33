/*
 * Serializable type with no fields, holding only a version id and a no-argument constructor.
 */
package obvatia.dto.ga;

import java.io.Serializable;

public class GAUniqueItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public GAUniqueItemDTO() {
	}
}
