package obvatia.loadbalancer;

/**
 * Marks the load balancer of the cluster's master: the one server that schedules the plant processes.
 */
public interface IMasterAppServer {
}
