package obvatia.loadbalancer;

/**
 * An application server of a cluster.
 */
public interface IApplicationServer {

	long getID();
}
