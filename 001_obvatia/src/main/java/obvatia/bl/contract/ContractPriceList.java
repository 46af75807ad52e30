package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract price list.
 */
public class ContractPriceList extends PersistentObject {

}
