package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer reissue price.
 */
public class CustomerReissuePrice extends GenericPrice {

}
