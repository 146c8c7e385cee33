package obvatia.loadbalancer;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * State one application server reports to the other servers of its cluster: who it is, when, and
 * the plant processes running on it.
 */
public interface IHeartBeat extends Serializable {

	long getApplicationServerId();

	Timestamp getTimestamp();

	List<Long> getRunningPlantProcessIds();
}
