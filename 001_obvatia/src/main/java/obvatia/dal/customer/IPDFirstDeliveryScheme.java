package obvatia.dal.customer;

/**
 * I p d first delivery scheme.
 */
public interface IPDFirstDeliveryScheme {

}
