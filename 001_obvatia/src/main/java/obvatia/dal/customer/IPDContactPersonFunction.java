package obvatia.dal.customer;

/**
 * Persistence delegate of the contact person function objects.
 */
public interface IPDContactPersonFunction {

}
