package obvatia.loadbalancer;

import java.io.Serializable;

/**
 * A plant process handed between the load balancers of a cluster.
 */
public interface IPlantProcess extends Serializable {

	long getID();
}
