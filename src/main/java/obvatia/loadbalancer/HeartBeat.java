/*
 * Immutable package-private IHeartBeat snapshot: the sending application server's ID, the time of
 * creation and the IDs of the plant processes running then. The constructor copies the given
 * collection, so later changes by the caller do not reach the heartbeat.
 */
package obvatia.loadbalancer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class HeartBeat implements IHeartBeat {

	private static final long serialVersionUID = 1L;

	private final long applicationServerId;
	private final Timestamp timestamp;
	private final ArrayList<Long> runningPlantProcessIds;

	HeartBeat(long applicationServerId, Collection<Long> runningPlantProcessIds) {
		this.applicationServerId = applicationServerId;
		// Stamped with the local clock when the object is built, not when it is sent or received.
		this.timestamp = new Timestamp(System.currentTimeMillis());
		// A null collection makes the ArrayList copy constructor throw NullPointerException.
		this.runningPlantProcessIds = new ArrayList<Long>(runningPlantProcessIds);
	}

	@Override
	public long getApplicationServerId() {
		return applicationServerId;
	}

	@Override
	public Timestamp getTimestamp() {
		return timestamp;
	}

	@Override
	public List<Long> getRunningPlantProcessIds() {
		// Returns the internal list itself, so a caller that changes it changes this heartbeat.
		return runningPlantProcessIds;
	}

	@Override
	public String toString() {
		return "HeartBeat[server " + applicationServerId + " at " + timestamp + ", running " + runningPlantProcessIds + "]";
	}
}
