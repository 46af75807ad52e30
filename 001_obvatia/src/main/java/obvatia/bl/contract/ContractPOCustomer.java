package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract p o customer.
 */
public class ContractPOCustomer extends PersistentObject {

}
