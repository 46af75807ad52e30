package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Product conv wr inventory.
 */
public class ProductConvWrInventory extends PersistentObject {

}
