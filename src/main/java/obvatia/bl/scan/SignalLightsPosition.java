/*
 * Holds one position as a short number together with the event numbers and Flag objects attached
 * to it; events are kept free of duplicates, while flags are appended as given.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.util.ArrayList;

import obvatia.bl.garment.Flag;

public class SignalLightsPosition implements Serializable {

	private static final long serialVersionUID = 1L;

	private short position;
	private ArrayList<Integer> events = new ArrayList<Integer>();
	private ArrayList<Flag> flags = new ArrayList<Flag>();

	public SignalLightsPosition() {
	}

	public short getPosition() {
		return position;
	}

	public void setPosition(short position) {
		this.position = position;
	}

	/**
	 * Adds the event only when the list does not already hold it, so calling this twice with 5
	 * leaves a single 5 in the list.
	 */
	public void addEvents(int event) {
		if (!events.contains(Integer.valueOf(event))) {
			events.add(Integer.valueOf(event));
		}
	}

	public ArrayList<Integer> getEvents() {
		return events;
	}

	/**
	 * Flags get no duplicate check, so adding the same flag twice stores it twice.
	 */
	public void addFlags(Flag flag) {
		flags.add(flag);
	}

	public ArrayList<Flag> getFlags() {
		return flags;
	}
}
