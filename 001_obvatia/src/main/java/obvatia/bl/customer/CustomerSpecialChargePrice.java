package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Customer special charge price.
 */
public class CustomerSpecialChargePrice extends GenericSpecialChargePrice {

}
