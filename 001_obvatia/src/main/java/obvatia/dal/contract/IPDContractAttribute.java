package obvatia.dal.contract;

import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d contract attribute.
 */
public interface IPDContractAttribute extends IPersistenceDelegate<ContractAttribute> {

}
