package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer cash delay charge.
 */
public class CustomerCashDelayCharge extends PersistentObject {

}
