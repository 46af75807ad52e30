package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract attribute.
 */
public class ContractAttribute extends PersistentObject {

}
