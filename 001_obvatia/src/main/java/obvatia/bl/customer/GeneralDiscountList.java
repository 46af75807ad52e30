package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * General discount list.
 */
public class GeneralDiscountList extends PersistentObject {

}
