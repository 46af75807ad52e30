/*
 * Declares the contract-specific persistence operations on top of the generic ones inherited from
 * IPersistenceDelegate for Contract: price updates and automatic extension per plant process,
 * extension and termination bookkeeping, ending of price lists, customers and amendments, sales
 * leads, compliancy and special-charge flags, and lookups of a customer's contracts by date. Most
 * methods take plain ids or dates rather than objects, so callers resolve ids first. The end and
 * reactivate methods instead take the whole Contract. Every method declares
 * ServerArchipelException as its single failure path.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomerGainLoss;
import obvatia.bl.contract.ContractDTO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOEmployee;
import obvatia.dto.ra.RSContractsDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Typing the base interface to Contract lets the inherited generic load and store calls take and
 * return Contract directly.
 */
public interface IPDContract extends IPersistenceDelegate<Contract>{

	/**
	 * Scoped by a PlantProcess rather than a contract id, so one call covers whatever that process
	 * selects.
	 */
	public void updateContractPrices(PlantProcess plantProcess) throws ServerArchipelException;

	public void automaticExtendContracts(PlantProcess plantProcess) throws ServerArchipelException;

	/**
	 * Returns nothing, so whatever is loaded must be written into the passed object, which is
	 * typed as the general PersistentObject rather than Contract.
	 */
	public void loadEmployeeData(PersistentObject dto) throws ServerArchipelException;

	/**
	 * The raw ArrayList carries no element type, so callers must cast each element themselves.
	 */
	public ArrayList getContractsForCommissionExtension(long employeeID, java.sql.Date commissionEndDate) throws ServerArchipelException;

	public void updateContractForReplacedPerson(long oldManagerID,long newManagerID) throws ServerArchipelException;

	public boolean existsContractsWithOldScheduledEndDate (long employeeID, long positionID) throws ServerArchipelException;

	/**
	 * Same inputs as the previous check, limited to active contracts.
	 */
	public boolean existsActiveContractsWithOldScheduledEndDate(long employeeID, long positionID) throws ServerArchipelException;

	/**
	 * The new end date comes before the old one, and both are java.sql.Date, so swapping them
	 * still compiles.
	 */
	public void updateContractsWithNewScheduledEndDate (long employeeID, Date newEndDate, Date oldEndDate) throws ServerArchipelException;

	public ArrayList<Contract> getCollectionForMasterAgreement(SelectionCriteria criteria) throws ServerArchipelException;

	/**
	 * The date-like inputs here are ids and a month count; contractID and currentContractID share
	 * a type, so their order is not checked by the compiler.
	 */
	public void updateExtendedContract(long outputID, long plantID,int months, long contractID,
			long currentContractID) throws ServerArchipelException;

	/**
	 * The termination date is passed as a long, unlike the java.sql.Date used by the scheduled end
	 * date update above.
	 */
	public void updateTerminatedContract(long outputID, long plantID, long terminatingDate,
			long contractID, long currentContractID) throws ServerArchipelException;

	public boolean isSystemUserInMaintenanceGroup(long contractID,long userID) throws ServerArchipelException;

	/**
	 * Returns a Contract object even though the name speaks of an id.
	 */
	public Contract getActiveBillingOrAllInclusiveContractIDForCustomer(long customerID) throws ServerArchipelException;
	
	public void updateContractForComponentsProducts(long contractID, boolean allowComponentsProducts) throws ServerArchipelException;
	
	/**
	 * Takes a list of plant ids, where the variant below takes none.
	 */
	public List<RSContractsDTO> getAllRSContractsForRA(List<Long> plantsIDs, Date currentDate, long customerID) throws ServerArchipelException;
	
	public List<RSContractsDTO> getRSContractsFromPlantForRA(Date currentDate, long customerID)throws ServerArchipelException;
	
	public String getContractDescriptionFromProductContractID(long productContractID) throws ServerArchipelException;
	
	public String getContractDescriptionFromProductPLPC_ID(long plpc_id) throws ServerArchipelException;

	/**
	 * Returns a list of Boolean flags for the contract; the next two variants start from a PLPC id
	 * and a PLDP id instead.
	 */
	public ArrayList<Boolean> getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(long contractID) throws ServerArchipelException;
	
	public ArrayList<Boolean> getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(long plpcID) throws ServerArchipelException;
	
	public ArrayList<Boolean> getEditableValuesFromPLDPForContractAdjustmentOnRouteCheckIn(long pldpID) throws ServerArchipelException;

	public boolean isContractAllowNotContractProductsForPLPC(long plpcID)throws ServerArchipelException;
	
	public int getContractCategory(long id) throws ServerArchipelException;
	
	public ContractDTO getContractMinimalInfo(long id) throws ServerArchipelException;

	/**
	 * Takes the whole Contract, as do the other end methods that follow.
	 */
	public void endContractPriceList(Contract contract) throws ServerArchipelException;

	/**
	 * this method marks the general price list with endDate for the customers defined only in the contract price list that was ended
	 * @param contract
	 * @throws ServerArchipelException
	 */
	public void updateGeneralPriceListWhenContractPriceListEnded(Contract contract)
			throws ServerArchipelException;

	public void endContractCustomers(Contract contract) throws ServerArchipelException;

	public void endContractAmendments(Contract contract) throws ServerArchipelException;

	/**
	 * Interface methods are implicitly public, so leaving out the modifier here does not change
	 * visibility.
	 */
	void endPriceListPerCustomers(Contract contract) throws ServerArchipelException;

	public ArrayList<DTOEmployee> getSalesLeadsForContract(long aContractID) throws ServerArchipelException;

	public void deleteSalesLeads(long aContractID) throws ServerArchipelException;

	public void addSalesLeads(long aContractID, List<DTOEmployee> aSalesLeads) throws ServerArchipelException;
	
	/**
	 * The customer in the name is reached through an id named invDelID.
	 */
	public int getPurchaseOrderTypeForCustomer(long invDelID) throws ServerArchipelException;
	
	public boolean isContractUsingSurchargePricing(long contractID) throws ServerArchipelException;
	
	public boolean isContractAllowNonContractProducts(long id) throws ServerArchipelException;

	public boolean isContractNotAllowNonContractEmbTemp(long id) throws ServerArchipelException;
	
	public void updateContractForEmblemTemplate(long id, boolean allowTemps) throws ServerArchipelException;

	/**
	 * Returns the rule as an int code rather than a flag.
	 */
	public int getCompliancyAttributeRuleForContractEmblemTemplate(long id) throws ServerArchipelException;

	public boolean isContractNotAllowNonContractWearerFunc(long id) throws ServerArchipelException;
	
	public void updateContractForWearerFunctions(long id, boolean allowWearerFunc) throws ServerArchipelException;

	/**
	 * Needs both the contract compliancy id and the mandatory rule id in addition to the contract
	 * id.
	 */
	public boolean isCommentFromContractCompliancyRuleBased(long id, long contractCompliancyID, int compliancyMandatoryID) throws ServerArchipelException;
		
	public boolean hasOtherCustomersWithInstallDate(long contractCustomerID, long id) throws ServerArchipelException;
	
	/**
	 * The startControl and endControl flags tell whether the start date is set to dateLong and
	 * whether an earlier end date is moved up to it.
	 */
	public void updateContractDates(ContractDTO contract, long dateLong, boolean startControl, boolean endControl) throws ServerArchipelException;
	
	public boolean customerHasBrandedContract(long customerID) throws ServerArchipelException;
	
	public boolean isCustomerContractOwner(long customerID) throws ServerArchipelException;
	
	public boolean isContractBranded(long customerID) throws ServerArchipelException;
	
	/**
	 * when contract is reactivated, the end date of active contract customers receives the same value
	 * with the start date of reactivated contract
	 * @param contract
	 * @param sysUserID
	 * @throws ServerArchipelException
	 */
	void reactivateTerminatedContract(Contract contract, long sysUserID)
			throws ServerArchipelException;

	/**
	 * gets contract based on customer and date (start date is not null and <= date, end date null or >= date) , we expect one only contract to be selected
	 * @param customerID
	 * @param date
	 * @return
	 * @throws ServerArchipelException
	 */
	DTOCode getContractByCustomerAndDate(long customerID, Date date) throws ServerArchipelException;

	public boolean isContractNotAllowingNonContractSpecialCharges(long contractID)throws ServerArchipelException;

	/**
	 * Narrows the special-charge check to one contract attribute.
	 */
	boolean areSpecialChargesEnforcedByRule(long contractID, long contractAttributeID) throws ServerArchipelException;

	public long getContractForCustomerAndSpecialCharge(long customerID, long contractAttributeID) throws ServerArchipelException;

	/**
	 * Returns a map with String keys and String values.
	 */
	Map<String, String> getDescriptionAndCodeForContract(long contractID)
			throws ServerArchipelException;

	void updateContractForSpecialCharges(long contractID, boolean notAllowSpecCharges) throws ServerArchipelException;
	
	boolean isContractAttributeEnforced(long contractID, long enforceOnProductCustomersOnlyCompliancyID, long complianceMandatoryRule) throws ServerArchipelException;
	
	/**
	 * Returns a primitive long, so the result carries no null.
	 */
	public long getPrimaryContractForCustomerID(long customerID, Date effectiveDate) throws ServerArchipelException;

	/**
	 * Starts from a billing detail id, not a contract id.
	 */
	public ContractCustomerGainLoss createContractCustomerGainLossFromContractInfo(long billingDetailID) throws ServerArchipelException;

	/**
	 * The date is passed as a String and an int count is returned.
	 */
	public int callResetCompliancyLinksProcedure(String date) throws ServerArchipelException;
}
