/*
 * A persistent object with descriptions in several languages. It keeps at most one description per
 * language ID when descriptions are added through addDescription.
 */
package obvatia.bl;

import java.util.ArrayList;

import obvatia.bl.customer.Language;

public class PersistentObjectDesc extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList<DescriptionObject> allDescriptions = new ArrayList<DescriptionObject>();

	public PersistentObjectDesc() {
	}

	public PersistentObjectDesc(long id) {
		super(id);
	}

	public void addDescription(DescriptionObject description) {
		if (description == null) {
			return;
		}
		// A description with the same language ID is replaced, and the new one goes to the end of
		// the list. A description without a language never matches, so several such descriptions
		// can pile up.
		DescriptionObject existing = getDescription(description.getLanguage());
		if (existing != null) {
			allDescriptions.remove(existing);
		}
		allDescriptions.add(description);
	}

	public DescriptionObject getDescription(Language language) {
		if (language == null) {
			return null;
		}
		for (DescriptionObject d : allDescriptions) {
			if (d.getLanguage() != null && d.getLanguage().getID() == language.getID()) {
				return d;
			}
		}
		return null;
	}

	public DescriptionObject getFirstDescription() {
		return allDescriptions.isEmpty() ? null : allDescriptions.get(0);
	}

	public ArrayList<DescriptionObject> getAllDescriptions() {
		// This is the live list, so changes the caller makes change this object.
		return allDescriptions;
	}

	public void setAllDescriptions(ArrayList<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions == null ? new ArrayList<DescriptionObject>() : allDescriptions;
	}

	public void setAllDescriptions(Language language, String description) {
		// Replaces all descriptions with one in the given language, flagged blank.
		this.allDescriptions = new ArrayList<DescriptionObject>();
		this.allDescriptions.add(new DescriptionObject(' ', language, description));
	}
}
