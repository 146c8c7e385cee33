/*
 * A serializable class without fields, so instances hold no data of their own.
 */
package obvatia.dto.scan;

import java.io.Serializable;

public class WebUniqueItemNonPool implements Serializable {

	private static final long serialVersionUID = 1L;

	public WebUniqueItemNonPool() {
	}
}
