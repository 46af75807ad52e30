package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.ContractPriceList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d contract price list.
 */
public interface IPDContractPriceList extends IPersistenceDelegate<ContractPriceList> {

	ArrayList<ContractPriceList> getActiveContractCustomerForContractID(long p0, long p1) throws ServerArchipelException;
}
