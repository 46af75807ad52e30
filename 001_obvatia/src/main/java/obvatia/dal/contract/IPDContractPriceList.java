package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.ContractPriceList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contract price list objects.
 */
public interface IPDContractPriceList extends IPersistenceDelegate<ContractPriceList> {

	/**
	 * Takes its end date as a long, while getAvailableContractPriceLists takes java.sql.Date
	 * bounds.
	 */
	ArrayList<ContractPriceList> getActiveContractCustomerForContractID(long contractID, long endDateLong) throws ServerArchipelException;

	/** The price lists of the contract valid in the period. */
	ArrayList<ContractPriceList> getAvailableContractPriceLists(long contractID, java.sql.Date startDate, java.sql.Date endDate) throws ServerArchipelException;
}
