package obvatia.dal.contract;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.contract.DTOContractPONumber;
import obvatia.dto.contract.DTOContractPurchaseOrderUsage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Persistence contract for contract purchase orders (CPO).
 */
public interface IPDContractPurchaseOrder extends IPersistenceDelegate<ContractPurchaseOrder> {

	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerId, SelectionCriteria criteria)
			throws ServerArchipelException;

	/**
	 * showOnlyActive leaves out the purchase orders that have expired, unless they have value
	 * left and stay open (close action 0).
	 */
	public ArrayList<?> getCollection(SelectionCriteria criteria, boolean showOnlyActive) throws ServerArchipelException;
	
	/**
	 * Replaces the old PO number with the new one, on behalf of the given system user.
	 */
	public void replacePONumber(long oldID, long newID, long systemUserID)
			throws ServerArchipelException;
	
	public boolean existDifferentDefBUForCustLinkedToPO(long aContractPOID)  throws ServerArchipelException;
	
	/**
	 * Amounts are doubles, so values may carry binary rounding errors.
	 */
	public void updateInvoicedAmount(long contractPONumberID, double invoicedAmount)
			throws ServerArchipelException;

	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerId,SelectionCriteria criteria) throws ServerArchipelException;
	
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrderForContractIDAndTerminationDate(long contractID, long contractTerminationDateLong) throws ServerArchipelException;

	public void updateContractPurchaseOrderForTerminatedContract(ContractPurchaseOrder poToUpdate, long contractTerminationDateLong) throws ServerArchipelException;

	/**
	 * The business unit list restricts the orders to those of the customers' business units or of
	 * none, and the orders must fit between the effective start and end dates.
	 */
	public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long contractID, Date anEffectiveDate, Date anEffectiveEndDate, List<Long> customerBUIDList) throws ServerArchipelException;

	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(ContractCustomer contractCustomer) throws ServerArchipelException;

	/**
	 * The contract id comes first, then the end date as a long.
	 */
	public ArrayList<ContractPurchaseOrder> getAllCPOForContractIDAndEndDate(long contractID, long endDateLong) throws ServerArchipelException;

	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractID, SelectionCriteria cr) throws ServerArchipelException;

	public ArrayList<DTOContractPurchaseOrderUsage> getCollectionForContractPurchaseOrderUsage(long contractPurchaseOrderID) throws ServerArchipelException;

	/**
	 * Returns a count of weeks as an int for the given purchase order.
	 */
	public int getEstimatedWeeksRemaining(long contractPurchaseOrderID) throws ServerArchipelException;
	
	public ArrayList<DTOContractPONumber> getAllCPOsLinkedToInvoice(long currentHeaderID) throws ServerArchipelException;
	
	public String getPurchaseOrderForInvoice(long invID) throws ServerArchipelException;
	
	/**
	 * netValue is the invoice amount that the candidate purchase orders are checked against.
	 */
	public ArrayList<DTOContractPONumber> getAllCPOsAvailableForChanging(long usingCust, Date headerTransactionDate, long existingCpoId, double netValue) throws ServerArchipelException;
	
	public ArrayList<InvoiceLineType> getAllCPOInvoiceLineTypes(long contractPONumberID) throws ServerArchipelException;

	/**
	 * Same check as getAllCPOsAvailableForChanging, but for the customers of several invoices at once.
	 */
	public ArrayList<DTOContractPONumber> getAllCPOsAvailableForChangingOnMultipleInvoices(List<Long> customerIDs, long existingCpoId,double netValue) throws ServerArchipelException;
	
	/**
	 * Adds the invoiced amount to the PO after the PO on a settled invoice was changed.
	 */
	public void updateChangePOSettledInvoice(long contractPONumberID, double invoicedAmount) throws ServerArchipelException;

	/**
	 * when a contract is reactivated, the CPOs linked up to contract, are also updated to existing contract dates
	 * @param contract
	 * @param newEndDate
	 * @throws ServerArchipelException
	 */
	public void updatePurchaseOrdersOnReactivatedContract(Contract contract, long newEndDate) throws ServerArchipelException;

	/**
	 * firstInvoiceDateLong becomes the start date; the expiration date keeps its distance in months
	 * from the start date.
	 */
	public void updateContractPurchaseOrdersStartDateEndDate(ContractDTO contract, long firstInvoiceDateLong) throws ServerArchipelException;
	
	/**
	 * getting all the CPOs that are available to be changed from and to on the invoice
	 * @param usingCust
	 * @param headerTransactionDate
	 * @param ihID
	 * @param netValue
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<DTOContractPONumber> getAllCPOsAvailableToBeAssignedToInvoice(long usingCust, Date headerTransactionDate, long ihID, double netValue) throws ServerArchipelException;
	
	/**
	 * get the basic information of the delivery Customer of an invoiceHeader, for its contract customer linked to the contract purchase order
	 * @param invoiceHeaderID
	 * @param contractPurchaseOrderID
	 * @return
	 * @throws ServerArchipelException
	 */
	public DTOCode getDelCustomerBasicInfoBasedOnIH(long invoiceHeaderID, long contractPurchaseOrderID) throws ServerArchipelException;

	/**
	 * get a dto list for real used amounts (limits and invoiced) for each related purchase order 
	 * 
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<DTOContractPONumber> getListDtoContractPOWithRemainedValues(long custID,Date effectiveDate) throws ServerArchipelException;

	/**
	 * Method to reload a contractPO on minimal info (to have updated rev_no and cpo_cpon_id info) 
	 * without all related info
	 * 
	 * @param po
	 * @return
	 * @throws ServerArchipelException
	 */
	public ContractPurchaseOrder loadMinimalInfo(ContractPurchaseOrder po) throws ServerArchipelException;

	public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;


}
