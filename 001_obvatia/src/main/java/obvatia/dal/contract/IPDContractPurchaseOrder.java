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

	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long aContractID, SelectionCriteria criteria)
			throws ServerArchipelException;

	/**
	 * showExpiredPo decides whether purchase orders that have expired are included in the
	 * collection.
	 */
	public ArrayList<?> getCollection(SelectionCriteria criteria, boolean showExpiredPo) throws ServerArchipelException;
	
	/**
	 * Replaces the old PO number with the new one, limited to currentContractID.
	 */
	public void replacePONumber(long oldID, long newID, long currentContractID)
			throws ServerArchipelException;
	
	public boolean existDifferentDefBUForCustLinkedToPO(long aContractPOID)  throws ServerArchipelException;
	
	/**
	 * Amounts are doubles, so values may carry binary rounding errors.
	 */
	public void updateInvoicedAmount(long contractPONumberID, double invoicedAmount)
			throws ServerArchipelException;

	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long aContractID,SelectionCriteria criteria) throws ServerArchipelException;
	
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrderForContractIDAndTerminationDate(long contractID, long transactionDateID) throws ServerArchipelException;

	public void updateContractPurchaseOrderForTerminatedContract(ContractPurchaseOrder poToUpdate, long newContractID) throws ServerArchipelException;

	/**
	 * The customer list restricts which invoice customers may use the orders, and the orders must
	 * fit between the effective start and end dates.
	 */
	public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long cId, Date anEffectiveDate, Date anEffectiveEndDate, List<Long> invoiceCustomerIDs) throws ServerArchipelException;

	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(ContractCustomer aPurchaseOrderToCust) throws ServerArchipelException;

	/**
	 * The old contract end date is a long that comes first, before the contract id.
	 */
	public ArrayList<ContractPurchaseOrder> getAllCPOForContractIDAndEndDate(long anOldContractEndDate, long contractID) throws ServerArchipelException;

	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long id, SelectionCriteria cr) throws ServerArchipelException;

	public ArrayList<DTOContractPurchaseOrderUsage> getCollectionForContractPurchaseOrderUsage(long id) throws ServerArchipelException;

	/**
	 * Returns a count of weeks as an int for the given purchase order.
	 */
	public int getEstimatedWeeksRemaining(long id) throws ServerArchipelException;
	
	public ArrayList<DTOContractPONumber> getAllCPOsLinkedToInvoice(long currentHeaderID) throws ServerArchipelException;
	
	public String getPurchaseOrderForInvoice(long invID) throws ServerArchipelException;
	
	/**
	 * netValue is the invoice amount that the candidate purchase orders are checked against.
	 */
	public ArrayList<DTOContractPONumber> getAllCPOsAvailableForChanging(long usingCust, Date headerTransactionDate, long ihID, double netValue) throws ServerArchipelException;
	
	public ArrayList<InvoiceLineType> getAllCPOInvoiceLineTypes(long contractPONumberID) throws ServerArchipelException;

	/**
	 * Same check as getAllCPOsAvailableForChanging, but for several invoice headers at once.
	 */
	public ArrayList<DTOContractPONumber> getAllCPOsAvailableForChangingOnMultipleInvoices(List<Long> invoiceHeaderList, long customerID,double netValue) throws ServerArchipelException;
	
	/**
	 * Stores the settled amount after the PO on an invoice was changed.
	 */
	public void updateChangePOSettledInvoice(long contractPONumberID, double changePOSettledInvoice) throws ServerArchipelException;

	/**
	 * when a contract is reactivated, the CPOs linked up to contract, are also updated to existing contract dates
	 * @param contract
	 * @param sysUserID
	 * @throws ServerArchipelException
	 */
	public void updatePurchaseOrdersOnReactivatedContract(Contract contract, long sysUserID) throws ServerArchipelException;

	/**
	 * businessSourceID is passed along with the new dates, as in IPDContract.updateContractDates.
	 */
	public void updateContractPurchaseOrdersStartDateEndDate(ContractDTO contract, long businessSourceID) throws ServerArchipelException;
	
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
	 * get the basic information of a delivery Customer based on the invoiceLine parent related to an invoiceHeader
	 * @param invoiceHeaderID
	 * @param invoiceLineID
	 * @return
	 * @throws ServerArchipelException
	 */
	public DTOCode getDelCustomerBasicInfoBasedOnIH(long invoiceHeaderID, long invoiceLineID) throws ServerArchipelException;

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
