/*
 * Serializable type with no fields or behavior beyond its version id.
 */
package obvatia.dto;

import java.io.Serializable;

public class DTOUniqueItemORPack implements Serializable {

	private static final long serialVersionUID = 1L;
}
