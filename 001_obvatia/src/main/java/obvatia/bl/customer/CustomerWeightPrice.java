package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Customer weight price.
 */
public class CustomerWeightPrice extends GenericPrice {

}
