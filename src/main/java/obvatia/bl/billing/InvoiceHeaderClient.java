/*
 * Persistent record linking an invoice header to a Client, with a room number and two int codes
 * for where the invoice is sent and the client type; it only stores these values through get/set
 * access and checks none of them.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.Client;

public class InvoiceHeaderClient extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private Client client;
	private String roomNumber;
	/**
	 * Both codes are raw ints, 0 until set, with no range check.
	 */
	private int sendInvoiceTo;
	private int clientType;

	public InvoiceHeaderClient() {
	}

	public InvoiceHeaderClient(long id) {
		super(id);
	}

	public InvoiceHeaderClient(long id, boolean cached) {
		super(id);
		setCached(cached);
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public int getSendInvoiceTo() {
		return sendInvoiceTo;
	}

	public void setSendInvoiceTo(int sendInvoiceTo) {
		this.sendInvoiceTo = sendInvoiceTo;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}
}
