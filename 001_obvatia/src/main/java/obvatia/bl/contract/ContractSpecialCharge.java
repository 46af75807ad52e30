package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract special charge.
 */
public class ContractSpecialCharge extends PersistentObject {

}
