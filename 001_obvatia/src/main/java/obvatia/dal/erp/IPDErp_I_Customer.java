package obvatia.dal.erp;

/**
 * Persistence delegate of the erp i customer objects.
 */
public interface IPDErp_I_Customer {

}
