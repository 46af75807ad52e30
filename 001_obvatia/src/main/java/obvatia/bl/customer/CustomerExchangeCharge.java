package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer exchange charge.
 */
public class CustomerExchangeCharge extends PersistentObject {

}
