/*
 * Serializable phrase text with its own ID and an int sequence number, all filled through setters.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactPhraseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only stored here; this type does no sorting by this value.
	 */
	private int sequencenumber;
	private String phrase;
	private long contactPhrase_ID;

	public ContactPhraseDTO() {
	}

	public long getContactPhrase_ID() {
		return contactPhrase_ID;
	}

	public void setContactPhrase_ID(long contactPhrase_ID) {
		this.contactPhrase_ID = contactPhrase_ID;
	}

	public String getPhrase() {
		return phrase;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}

	public int getSequencenumber() {
		return sequencenumber;
	}

	public void setSequencenumber(int sequencenumber) {
		this.sequencenumber = sequencenumber;
	}
}
