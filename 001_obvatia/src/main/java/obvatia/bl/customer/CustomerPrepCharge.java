package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer prep charge.
 */
public class CustomerPrepCharge extends PersistentObject {

}
