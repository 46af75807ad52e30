package obvatia.dal.contract;

import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the contract attribute objects.
 */
public interface IPDContractAttribute extends IPersistenceDelegate<ContractAttribute> {

}
