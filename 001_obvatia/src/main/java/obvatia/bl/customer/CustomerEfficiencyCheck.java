package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer efficiency check.
 */
public class CustomerEfficiencyCheck extends PersistentObject {

}
