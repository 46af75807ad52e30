package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractCustomerDTO;
import obvatia.bl.customer.Customer;
import obvatia.dal.IPDPOChild;
import obvatia.dto.DTOCode;
import obvatia.dto.contract.DTOContractCustomerForQuantityControl;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Persistence contract for the link between contracts and customers; it extends IPDPOChild, so
 * each contract customer belongs to a parent object.
 */
public interface IPDContractCustomer extends IPDPOChild<ContractCustomer>{

	/**
	 * custID is an int here while other customer ids in this interface are long; displayOnlyActive
	 * is also a long rather than a boolean.
	 */
	public ArrayList loadAllAvailableContracts(SelectionCriteria criteria, int custID, String currency, long displayOnlyActive, long contractID) throws ServerArchipelException;

	/**
	 * anInEndContract tells whether the price lists are being ended as part of ending the whole
	 * contract.
	 */
	public void putEndDateOnCustPriceLists(ContractCustomer aContractCustomer, boolean anInEndContract) throws ServerArchipelException;

	public ContractCustomer getActiveContractCustomer(long customerID, java.sql.Date deliveryDate) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList, so the element type is not checked at compile time.
	 */
	public void storeContractCustomer(long contractID,ArrayList validContractCustomers) throws ServerArchipelException;

	/**
	 * Progress goes through the callback while the customer's master account is applied to its
	 * contracts from anEffectiveDate onward.
	 */
	public ArrayList<Contract> setContractsCustomerMasterAcc(ProxyCallbackProgressListener callback, Customer aCust, Date anEffectiveDate)
					throws ServerArchipelException;

	public boolean hasCustomerDefinedAnyContract(long custID) throws ServerArchipelException;

	public ArrayList loadAll(long customerID, boolean activeOnly) throws ServerArchipelException;

	public boolean hasDifferentMasterAccount(long custID, long masterAccountID) throws ServerArchipelException;

	public void updatePO(ContractCustomer contractCustomer) throws ServerArchipelException;

	public void updateEndDateOnCustContract(ContractCustomer aCustContract) throws ServerArchipelException;

	public ArrayList<ContractCustomer> getActiveContractCustomersForContractID(long contractID) throws ServerArchipelException;

	/**
	 * The end date and termination date arguments are longs, so callers must pass them in the same
	 * encoding as the stored values.
	 */
	public ArrayList<ContractCustomer> getContractCustomersForContractIDAndEndDate(long contractID, long endDate) throws ServerArchipelException;

	public ArrayList<ContractCustomer> getContractCustomersForContractIDAndTerminationDate(long contractID,long terminationDate) throws ServerArchipelException;

	/**
	 * Customers are moved from oldContractID to newContractID when a contract is extended.
	 */
	public void updateContractCustomersForExtendedContract(List<ContractCustomer> contractCustomers, long newContractID, long oldContractID) throws ServerArchipelException;

	public void updateContractCustomersForTerminatedContract(ArrayList<ContractCustomer> listToUpdate, long newContractID) throws ServerArchipelException;

	public ArrayList<ContractCustomer> getContractCustomerForContractID(long id, boolean activeOnly) throws ServerArchipelException;

	/**
	 * Loads the rows for a combo box: the customers of the contract purchase order's contract
	 * within its start and end dates.
	 */
	public ArrayList<ContractCustomer> getContractCustomerCollectionForCombo(long cpoID,	long cpoStartDateLong, long cpoEndDateLong)	throws ServerArchipelException;

	/**
	 * aCustomerContractID is passed in addition to the contract id.
	 */
	public boolean hasCustomerAlreadyBillingOrAllInclusiveContract(long aCustID, long aContractID, long aCustomerContractID)
				throws ServerArchipelException;

	public void updateContractCustomer(ContractCustomer aContCust) throws ServerArchipelException;

	public ArrayList<ContractCustomer> getAllContractCustomerForProcessing(long id) throws ServerArchipelException;
	
	public ArrayList<Contract> getAllActiveContractAs(long customerID,long ccStartDateLong,long ccEndDateLong, long contractID) throws ServerArchipelException;

	public ArrayList<DTOCustomerContractCompliancy> getCustomerContractCompliancyList(long contractID) throws ServerArchipelException;
	
	/**
	 * Return contract contractCompliancy list by COmpliancyRuleID.
	 * @param ccID
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingCompliancy(long ccID) throws ServerArchipelException;
	
	public List<DTOCustomerContractCompliancy> getCustomerContractProductLogisticsCompliancy(long ccID) throws ServerArchipelException;
	
	public List<DTOCustomerContractCompliancy> getCustomerContractProductMiscellaneousCompliancy(long ccID) throws ServerArchipelException;
	
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBudgetProtection(long ccID) throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerContractProductImageCare(long ccID) throws ServerArchipelException;
	
	/**
	 * get Billing compliancy linked with a specific contractCompliancyID for the moment used for contractProduct compliancy
	 * @param contractCompliancyID
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<DTOCustomerContractCompliancy> getCustomerBillingCompliancyForContractProduct(
			long contractCompliancyID) throws ServerArchipelException;
		
	/**
	 * Logistics compliancy attached to contract customers for the specified parameters
	 * @param contractCompliancyID
	 * @return List<DTOCustomerContractCompliancy>
	 * @throws ServerArchipelException
	 */
	public List<DTOCustomerContractCompliancy> getCustomerLogisticsCompliancyForContractProduct(
			long contractCompliancyID) throws ServerArchipelException;

	/**
	 * Miscellaneous compliancy attached to contract customers for the specified parameters
	 * @param contractCompliancyID
	 * @return List<DTOCustomerContractCompliancy>
	 * @throws ServerArchipelException
	 */
	public List<DTOCustomerContractCompliancy> getCustomerMiscellaneousCompliancyForContractProduct(
			long contractCompliancyID) throws ServerArchipelException;
	
	/**
	 * Image care compliancy attached to contract customers for the specified parameters
	 * @param contractCompliancyID
	 * @return List<DTOCustomerContractCompliancy>
	 * @throws ServerArchipelException
	 */
	public List<DTOCustomerContractCompliancy> getCustomerImageCareCompliancyForContractProduct(
			long contractCompliancyID) throws ServerArchipelException;
	
	/**
	 * Budget protection compliancy attached to contract customers for the specified parameters
	 * @param contractCompliancyID
	 * @return List<DTOCustomerContractCompliancy>
	 * @throws ServerArchipelException
	 */
	public List<DTOCustomerContractCompliancy> getCustomerBudgetProtectionForContractProduct(
			long contractCompliancyID) throws ServerArchipelException;
	
	/**
	 * Additional Billing compliancy attached to contract customers for the specified parameters
	 * @param contractCompliancyID
	 * @return List<DTOCustomerContractCompliancy>
	 * @throws ServerArchipelException
	 */
	public List<DTOCustomerContractCompliancy> getCustomerAddBillingCompliancyForContractProduct(
			long contractCompliancyID) throws ServerArchipelException;
	
	/**
	 * A boolean existence check with the same parameters follows below; it can be used to avoid
	 * loading the list.
	 */
	public ArrayList<ContractCustomer> getAvailableContractCustomersForAddingProduct(
			long auxProdID, long contractID, boolean activeOnly) throws ServerArchipelException;

	public boolean allowNonContractProductsForSpecificCustomer(long aCustID) throws ServerArchipelException;

	public boolean existCustomersLinkedToContract(long aContID) throws ServerArchipelException;

	public boolean existContractsLinkedToCustomer(long aCustID) throws ServerArchipelException;

	/**
	 * The current date is a long, and the master account is given both by id and by alias.
	 */
	public ArrayList<ContractCustomer> getAvailableCustomersForAddingToPrimaryContract(
			long primaryContractID, long currentDate, long currentContractID, long masterAccountID, String masterAccountAlias, long customerID) throws ServerArchipelException;

	public long getContractCustomerID(long custID, long aContID) throws ServerArchipelException;

	public ArrayList<ContractCustomer> getAvailableCustomersForAddingToSecondaryContract(
			long primaryContractID, long currentDate, long currentContractID, long masterAccountID, String masterAccountAlias, long customerID) throws ServerArchipelException;
	
	public boolean existsActiveContractCustomerWithoutInstallDate(long customerID) throws ServerArchipelException;
	
	/**
	 * copyInstallYear is a long value written to the contract customer's install date.
	 */
	public void updateInstallDate(long contractCustomerID, long copyInstallYear) throws ServerArchipelException;
	
	public List<DTOContractCustomerForQuantityControl> getContractCustomersForQuantityControl(long contractID)
	throws ServerArchipelException;
	
	public void updateContractCustomersForQuantityControl(
			List<DTOContractCustomerForQuantityControl> contCusts)
	throws ServerArchipelException;

	public ContractCustomer getContractCustomer(long customerID, long contractID) throws ServerArchipelException;
	
	/**
	 * Existence counterpart of getAvailableContractCustomersForAddingProduct, taking the same
	 * three arguments.
	 */
	public boolean existsAvailableContractCustomersForAddingProduct(
			long auxProdID, long contractID, boolean activeOnly) throws ServerArchipelException;
	
	public boolean existAvailableContractCustomersForAddingWearerFunction(long contractID, long wearerFunctionID) throws ServerArchipelException;

	public List<ContractCustomer> getAvailableContractCustomersForAddingWearerFunction(
			long contractID, long wearerFunctionID) throws ServerArchipelException;

	public List<ContractCustomer> getAvailableContractCustomersForAddingEmblemTemplates(
			long contractID, long emblemTemplateID) throws ServerArchipelException;
	
	public boolean existAvailableContractCustomersForAddingEmblemTemplate(long contractID, long emblemTemplateID) throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerContractProductPricingCompliancy(long cc_id) throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerPricingCompliancyForContractProduct(long contractCompliancyID) throws ServerArchipelException;
	
	/**
	 * when reactivating a contract, we must have the end date of the active contract customers equallized with the
	 * start date of the contract
	 * @param contract
	 * @throws ServerArchipelException
	 */
	public void changeEndDateOnReactivatedContract(Contract contract, long sysUserID, List<Long> deactivatedContractProducts)throws ServerArchipelException;

	/**
	 * checks if we have available contract customers for adding specialCharge only if Non contract special charges are NOT allowed
	 * @param specialChargeID
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean existAvailableContractCustomersForAddingSpecialCharge(long contractID, long specialChargeID) throws ServerArchipelException;
	/**
	 *  retrieves from contract_article the list of contract customers that are valid for adding specialCharge only if Non contract special charges are NOT allowed
	 * @param specialChargeID
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<ContractCustomer> getAvailableContractCustomersForAddingSpecialCharges(long contractID, long specialChargeID) throws ServerArchipelException;

	/**
	 * Follows the same split as the other compliancy pairs: the first method takes a cc_id, the
	 * second a contractCompliancyID.
	 */
	public List<DTOCustomerContractCompliancy> getCustomerContractProductDeliveryFrequencyCompliancy(long cc_id) throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerDeliveryFrequencyForContractProduct(long contractCompliancyID) throws ServerArchipelException;
	
	/**
	 * allProducts widens the selection beyond the given category.
	 */
	public List<ContractCustomer> getContractCustomersForActivePLPC(long contractID, long categoryID, boolean allProducts) throws ServerArchipelException;

	/**
	 * Maps the id of the contract customer active on the invoice date for the invoice's bill-to
	 * customer to its install date.
	 */
	public Map<Long, Date> getContractCustomerInstallDate(long invoiceHeaderID, Date invoiceDate) throws ServerArchipelException;
	
	/**
	 * we retrieve the contract customer ids that are linked to contractIDs passed as argument 
	 * @param userContractsIDs
	 * @return List of contract customer IDs
	 * @throws ServerArchipelException
	 */
	public List<Long> getContractCustomerIDsFromContractIDsList(List<Long> userContractsIDs) throws ServerArchipelException;	

	/**
	 * when trying to create a contract, there is a check done to see if there are contract customers that are overlapping on successive contracts
	 * @param selectedContractCustomers
	 * @param periodStartDate
	 * @param periodEndDate
	 * @return The contractCodes comma separated in which the selected/added customers are overlapping the date interval
	 * @throws ServerArchipelException
	 */
	public String getContractCodeForCustomersThatOverlapOnDifferentContracts(ContractCustomer selectedContractCustomers, Date periodStartDate, Date periodEndDate) throws ServerArchipelException;

	/**
	 * get all contract customers that are overlapping the date interval, full or partially
	 * @param date
	 * @return List of DTOs
	 * @throws ServerArchipelException
	 */
	public List<ContractCustomerDTO> getOverlappingContractCustomersByContract(long contractID, Date date) throws ServerArchipelException;

	/**
	 * contractEndDateID is a long id rather than a Date.
	 */
	public List<ContractCustomer> getContractCustomerForContractIDAndSameEndDate(long contractID, long contractEndDateID)throws ServerArchipelException;

	/**
	 * Like getActiveContractCustomersForContractID, but loads more information for each row.
	 */
	public ArrayList<ContractCustomer> getActiveContractCustomersWithInfoForContractID(long contractID) throws ServerArchipelException;

	/**
	 * retrieves the contract customers that are different from the ones defined on the given 'usage'
	 * @param contractID
	 * @param usage
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<ContractCustomerDTO> getContractCustomersWithDifferentContractUsage(long contractID, int usage)throws ServerArchipelException;

	/**
	 * retrieves informations as basic code about the active contract where the customer is primary (usage 'primary')
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public DTOCode getPrimaryContractInfoForCustomerID(long customerID, Date effectiveDate) throws ServerArchipelException;
}
