package obvatia.dal.customer;

/**
 * Persistence delegate of the first delivery scheme objects.
 */
public interface IPDFirstDeliveryScheme {

}
