/*
 * Declares the persistence contract for LabelLayout, plus one lookup keyed by a plant ID and a
 * label print engine ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLabelLayout extends IPersistenceDelegate<LabelLayout> {

	/**
	 * Both keys are plain long IDs, and the result is a single LabelLayout object rather than an
	 * ID.
	 */
	LabelLayout getDefaultConfiguredLabelLayout(Transaction trans, long plantID, long labelPrintEngineID)
			throws ServerArchipelException;
}
