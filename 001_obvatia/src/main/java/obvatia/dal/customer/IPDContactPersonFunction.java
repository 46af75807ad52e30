package obvatia.dal.customer;

/**
 * I p d contact person function.
 */
public interface IPDContactPersonFunction {

}
