package obvatia.loadbalancer;

/**
 * Load balancer of the master of a cluster: it schedules the cluster's plant processes and hands
 * each run to the least busy server.
 */
public interface IMasterAppServer extends ISlaveAppServer {
}
