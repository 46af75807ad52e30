package obvatia.dal.customer;

/**
 * I p d period.
 */
public interface IPDPeriod {

}
