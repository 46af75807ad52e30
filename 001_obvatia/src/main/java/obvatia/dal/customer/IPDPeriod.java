package obvatia.dal.customer;

/**
 * Persistence delegate of the period objects.
 */
public interface IPDPeriod {

}
