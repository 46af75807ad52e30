package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Cluster.
 */
public class Cluster extends PersistentObject {

}
