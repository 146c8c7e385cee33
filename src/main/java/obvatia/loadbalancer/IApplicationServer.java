package obvatia.loadbalancer;

import java.io.Serializable;

/**
 * An application server of a cluster, as the load balancers see it.
 */
public interface IApplicationServer extends Serializable {

	long getID();

	String getServerName();

	int getServerPort();
}
