package obvatia.bl.customer;

/**
 * Customer label layout price.
 */
public class CustomerLabelLayoutPrice extends GenericPrice {

}
