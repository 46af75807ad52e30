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
	public List<DTOContractProductPLPC> getNonContractProducts(long plpcID) throws ServerArchipelException;
	
	/**
	 * Returns a long id; the name says it is only found when the entry is not linked to a
	 * contract.
	 */
	public long getPLPCIDIfNotLinkedToContract(ProductListPerCustomer plpcVO) throws ServerArchipelException;
	/**
	 * Lists the entries of a category that are not yet tied to the given contract.
	 */
	public ArrayList<DTOProductListPerCustomer> getNotLinkedPLPCToContract(long contractID, long categoryID) throws ServerArchipelException;
	
	public List<Long> getPLPCIDForContractProductAndQMGroup(long contractProductID, long visibilityLinkID) throws ServerArchipelException;

	/**
	 * The link is removed by the pair of contract customer and contract product, not by its own
	 * id.
	 */
	public void remove(long contractCustomerID, long contractProductID) throws ServerArchipelException;
	/**
	 * Needs both conditions at once: the old contract customer has ended and the contract product
	 * was deleted.
	 */
	public boolean isContractCustomerEndedAndContractProductDeleted(long oldContractCustomerID, long contractProductID) throws ServerArchipelException;
}
