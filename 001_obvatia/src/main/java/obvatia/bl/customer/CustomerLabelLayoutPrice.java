package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer label layout price.
 */
public class CustomerLabelLayoutPrice extends GenericPrice {

}
