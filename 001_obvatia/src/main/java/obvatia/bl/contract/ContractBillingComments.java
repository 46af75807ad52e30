package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract billing comments.
 */
public class ContractBillingComments extends PersistentObject {

}
