/*
 * Lightweight persistent reference to a client by number and name, which can be built as a cached
 * instance.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class ClientLink extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private long clientNumber;
	private String clientName;

	public ClientLink() {
	}

	public ClientLink(long id) {
		super(id);
	}

	/**
	 * Passes the id up, then sets the inherited cached flag through setCached.
	 */
	public ClientLink(long id, boolean cached) {
		super(id);
		setCached(cached);
	}

	public long getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(long clientNumber) {
		this.clientNumber = clientNumber;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
}
