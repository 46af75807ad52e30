package obvatia.bl.customer;

/**
 * Customer reissue price.
 */
public class CustomerReissuePrice extends GenericPrice {

}
