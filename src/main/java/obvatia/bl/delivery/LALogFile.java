package obvatia.bl.delivery;

import java.io.Serializable;

/**
 * The log of a Linen Assistant import run.
 */
public class LALogFile implements Serializable {

	private static final long serialVersionUID = 1L;

	public LALogFile() {
	}
}
