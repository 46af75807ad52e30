package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Delivery point image.
 */
public class DeliveryPointImage extends PersistentObject {

}
