package obvatia.dal.erp;

/**
 * I p d erp i customer.
 */
public interface IPDErp_I_Customer {

}
