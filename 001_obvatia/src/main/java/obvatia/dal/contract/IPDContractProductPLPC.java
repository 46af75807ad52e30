package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductPLPC;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.contract.DTOContractProductPLPC;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistence contract for the links between contract products and per-customer product list
 * entries (PLPC).
 */
public interface IPDContractProductPLPC extends IPersistenceDelegate<ContractProductPLPC>{
	public List<DTOContractProductPLPC> getNonContractProducts(long contractID) throws ServerArchipelException;
	
	/**
	 * Returns a long id; the name says it is only found when the entry is not linked to a
	 * contract.
	 */
	public long getPLPCIDIfNotLinkedToContract(ProductListPerCustomer plpcVO) throws ServerArchipelException;
	/**
	 * Lists the customer's active entries that are not yet tied to the given contract.
	 */
	public ArrayList<DTOProductListPerCustomer> getNotLinkedPLPCToContract(long customerID, long contractID) throws ServerArchipelException;
	
	public List<Long> getPLPCIDForContractProductAndQMGroup(long contractProductID, long qmgID) throws ServerArchipelException;

	/**
	 * The links are removed by the pair of contract and customer, not by their own id.
	 */
	public void remove(long contractID, long customerID) throws ServerArchipelException;
	/**
	 * Takes the contract and the customer; true when no link remains between the contract's
	 * products and the customer's entries.
	 */
	public boolean isContractCustomerEndedAndContractProductDeleted(long contractID, long customerID) throws ServerArchipelException;
}
