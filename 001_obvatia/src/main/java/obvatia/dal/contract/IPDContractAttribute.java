package obvatia.dal.contract;

import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the contract attribute objects.
 */
public interface IPDContractAttribute extends IPersistenceDelegate<ContractAttribute> {

	/** The contract attributes used by the lines of the compliancy template. */
	ArrayList<ContractAttribute> getContractAttrCollection(long compliancyTemplateID) throws ServerArchipelException;
}
