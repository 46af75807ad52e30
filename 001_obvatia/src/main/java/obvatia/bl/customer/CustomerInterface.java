package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer interface.
 */
public class CustomerInterface extends PersistentObject {

}
