/*
 * Pairs a plant process row with one change code. The codes are 1 for added, 2 for updated and 3
 * for removed, and the three is-methods read that code back.
 */
package obvatia.callback.server;

import java.io.Serializable;

import obvatia.forms.PlantProcessUI;

/**
 * A plant process run as a change for the remote console: added, updated or removed.
 */
public class PlantProcessSrv implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int ADDED = 1;
	public static final int UPDATED = 2;
	public static final int REMOVED = 3;

	private final PlantProcessUI plantProcessUI;
	/**
	 * Fixed at construction. A code outside 1 to 3 makes all three checks return false.
	 */
	private final int change;

	public PlantProcessSrv(PlantProcessUI plantProcessUI, int change) {
		this.plantProcessUI = plantProcessUI;
		this.change = change;
	}

	public PlantProcessUI getPlantProcessUI() {
		return plantProcessUI;
	}

	public boolean isAdded() {
		return change == ADDED;
	}

	public boolean isUpdated() {
		return change == UPDATED;
	}

	public boolean isRemoved() {
		return change == REMOVED;
	}
}
