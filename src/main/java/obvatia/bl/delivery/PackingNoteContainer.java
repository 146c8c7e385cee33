/*
 * Ties one Container from this package to a java.sql.Timestamp, which keeps nanoseconds as well as
 * the date and time.
 */
package obvatia.bl.delivery;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;

public class PackingNoteContainer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Container container;
	/**
	 * Null until set; assigning a container does not fill it.
	 */
	private Timestamp deliveryScanTimestamp;

	public PackingNoteContainer() {
	}

	public PackingNoteContainer(long id) {
		super(id);
	}

	public Timestamp getDeliveryScanTimestamp() {
		return deliveryScanTimestamp;
	}

	public void setDeliveryScanTimestamp(Timestamp deliveryScanTimestamp) {
		this.deliveryScanTimestamp = deliveryScanTimestamp;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}
}
