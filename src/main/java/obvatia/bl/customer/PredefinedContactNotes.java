/*
 * Persistent record extending PersistentObjectDesc with one integer sequence number, which stays 0
 * until setSequenceNumber is called; the id constructor passes its argument to the superclass.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;

public class PredefinedContactNotes extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private int sequenceNumber;

	public PredefinedContactNotes() {
	}

	public PredefinedContactNotes(long id) {
		super(id);
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
