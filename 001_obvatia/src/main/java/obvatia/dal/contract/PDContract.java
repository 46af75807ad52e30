/*
 * Reads and changes contracts, their customer links (CONTRACTCUSTOMER) and their sales leads
 * through the query, queryOne, queryLong, queryString and execute helpers inherited from MappedPD.
 * Lookups by customer join the two tables, either through OF_CUSTOMER or through getSelect("C")
 * with the same join, and add ON when a link must be in force on a date. Single flags and texts go
 * through flag, setFlag and text, one statement per column, so a caller that reads both code and
 * description makes two queries. Many interface methods only delegate: the three contract-ending
 * variants run endContractCustomers, and the PLPC and PLDP editable-value lookups first resolve a
 * contract id and then read its two flags.
 */
package obvatia.dal.contract;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomerGainLoss;
import obvatia.bl.contract.ContractDTO;
import obvatia.dal.garment.MappedPD;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOEmployee;
import obvatia.dto.ra.RSContractsDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The contracts (table CONTRACT), their customers (CONTRACTCUSTOMER, customer in CUSTOMER_LINK_ID)
 * and sales leads (CONTRACTSALESLEAD). Flags are kept as 'Y'/'N'.
 */
@Repository
public class PDContract extends MappedPD<Contract> implements IPDContract {

	/**
	 * The from and where tail that joins each contract to its customer links. Its one placeholder
	 * takes the customer id; callers put a select list before it and may append ON or further
	 * conditions after it.
	 */
	private static final String OF_CUSTOMER = " from CONTRACT C, CONTRACTCUSTOMER CC where CC.CONTRACT_ID = C.CONTRACT_ID and CC.CUSTOMER_LINK_ID = ?";
	/**
	 * Keeps links in force on a date, with both bounds inclusive: a link whose end date is that
	 * very day still matches, and one with no end date matches on any day from its start. It needs
	 * the same date bound twice.
	 */
	private static final String ON = " and CC.STARTDATE <= ? and (CC.ENDDATE is null or CC.ENDDATE >= ?)";

	public PDContract() {
		// The CONTRACT table with no column renames, so every mapped property uses its default
		// column.
		super(Contract.class, "CONTRACT");
	}

	/**
	 * True only when the column holds 'Y'; 'N', null or no row at all reads as false. The column
	 * name is pasted into the SQL, so only this class's constant column names are passed in.
	 */
	private boolean flag(String column, long contractID) throws ServerArchipelException {
		return "Y".equals(queryString("select " + column + " from CONTRACT where CONTRACT_ID = ?", contractID));
	}

	/**
	 * A true value writes 'Y' and false writes 'N'; with an unknown contract id the update changes
	 * no row.
	 */
	private void setFlag(String column, long contractID, boolean value) throws ServerArchipelException {
		execute("update CONTRACT set " + column + " = ? where CONTRACT_ID = ?", value ? "Y" : "N", contractID);
	}

	/**
	 * Returns the raw column text of one contract; code and description are read this way, one
	 * query per column.
	 */
	private String text(String column, long contractID) throws ServerArchipelException {
		return queryString("select " + column + " from CONTRACT where CONTRACT_ID = ?", contractID);
	}

	/**
	 * The current moment as a java.sql.Date, bound as both dates of ON so that the links in force
	 * today are chosen.
	 */
	private static Date today() {
		return new Date(System.currentTimeMillis());
	}

	/** Contract prices of ended price lists are no longer used: their lines end with the contract. */
	@Override
	public void updateContractPrices(PlantProcess plantProcess) throws ServerArchipelException {
		// For each link still open (no end date) of a contract whose end date is already past, the
		// correlated subselect copies that contract's end date onto the link. Links that already
		// have an end date keep it.
		execute("update CONTRACTCUSTOMER set ENDDATE = (select ENDDATE from CONTRACT C where C.CONTRACT_ID = CONTRACTCUSTOMER.CONTRACT_ID)"
				+ " where ENDDATE is null and CONTRACT_ID in (select CONTRACT_ID from CONTRACT where ENDDATE < current_date)");
	}

	/** Contracts that reach their end date are extended by their extension months. */
	@Override
	public void automaticExtendContracts(PlantProcess plantProcess) throws ServerArchipelException {
		// Moves each past end date on by the contract's extension months, once per run. When the
		// new end is still before today (for example, ended three months ago with a one-month
		// extension), the contract stays due and a later run extends it again. Contracts with zero
		// or null extension months stay ended.
		execute("update CONTRACT set ENDDATE = add_months(ENDDATE, EXTENSIONMONTHS) where ENDDATE < current_date and EXTENSIONMONTHS > 0");
	}

	@Override
	public void loadEmployeeData(PersistentObject dto) throws ServerArchipelException {
		// Only Contract objects are loaded; any other persistent object is left as it is.
		if (dto instanceof Contract) {
			load((Contract) dto);
		}
	}

	@Override
	public ArrayList getContractsForCommissionExtension(long employeeID, Date commissionEndDate) throws ServerArchipelException {
		// The commission end date is an inclusive bound, so a contract of that manager ending on
		// that very day is returned.
		return query(getSelect() + " where MANAGER_ID = ? and ENDDATE <= ?", employeeID, commissionEndDate);
	}

	@Override
	public void updateContractForReplacedPerson(long oldManagerID, long newManagerID) throws ServerArchipelException {
		// Moves every contract of the old manager in one statement; when there is no such
		// contract, nothing changes.
		execute("update CONTRACT set MANAGER_ID = ? where MANAGER_ID = ?", newManagerID, oldManagerID);
	}

	@Override
	public boolean existsContractsWithOldScheduledEndDate(long employeeID, long positionID) throws ServerArchipelException {
		// The position id is bound twice so that a value of 0 or less makes "? <= 0" true and
		// drops the position filter. With 0, any contract of the manager that has a scheduled end
		// date counts.
		return queryLong("select count(*) from CONTRACT where MANAGER_ID = ? and (POSITION_ID = ? or ? <= 0) and SCHEDULEDENDDATE is not null",
				employeeID, positionID, positionID) > 0;
	}

	@Override
	public boolean existsActiveContractsWithOldScheduledEndDate(long employeeID, long positionID) throws ServerArchipelException {
		// The same test as existsContractsWithOldScheduledEndDate, kept to contracts still
		// running: those with no end date or ending today or later.
		return queryLong("select count(*) from CONTRACT where MANAGER_ID = ? and (POSITION_ID = ? or ? <= 0) and SCHEDULEDENDDATE is not null"
				+ " and (ENDDATE is null or ENDDATE >= current_date)", employeeID, positionID, positionID) > 0;
	}

	@Override
	public void updateContractsWithNewScheduledEndDate(long employeeID, Date newEndDate, Date oldEndDate) throws ServerArchipelException {
		// Only scheduled end dates equal to the old date move; contracts with another date, or
		// with none, keep theirs.
		execute("update CONTRACT set SCHEDULEDENDDATE = ? where MANAGER_ID = ? and SCHEDULEDENDDATE = ?", newEndDate, employeeID, oldEndDate);
	}

	@Override
	public ArrayList<Contract> getCollectionForMasterAgreement(SelectionCriteria criteria) throws ServerArchipelException {
		return getCollection(criteria);
	}

	@Override
	public void updateExtendedContract(long outputID, long plantID, int months, long contractID, long currentContractID) throws ServerArchipelException {
		// add_months moves the end date by the months, and moves it back when they are negative.
		execute("update CONTRACT set ENDDATE = add_months(ENDDATE, ?) where CONTRACT_ID = ?", months, contractID);
	}

	@Override
	public void updateTerminatedContract(long outputID, long plantID, long terminatingDate, long contractID, long currentContractID)
			throws ServerArchipelException {
		// The terminating date comes as epoch milliseconds and is bound as a java.sql.Date.
		execute("update CONTRACT set ENDDATE = ? where CONTRACT_ID = ?", new Date(terminatingDate), contractID);
	}

	@Override
	public boolean isSystemUserInMaintenanceGroup(long contractID, long userID) throws ServerArchipelException {
		// Membership of the maintenance group amounts to the user being the contract's manager.
		return queryLong("select count(*) from CONTRACT where CONTRACT_ID = ? and MANAGER_ID = ?", contractID, userID) > 0;
	}

	@Override
	public Contract getActiveBillingOrAllInclusiveContractIDForCustomer(long customerID) throws ServerArchipelException {
		Date d = today();
		// Rows come in contract-id order, so when several contracts are linked to the customer
		// today, the lowest id is the first row.
		return queryOne(getSelect("C") + ", CONTRACTCUSTOMER CC where CC.CONTRACT_ID = C.CONTRACT_ID and CC.CUSTOMER_LINK_ID = ?" + ON
				+ " order by C.CONTRACT_ID", customerID, d, d);
	}

	@Override
	public void updateContractForComponentsProducts(long contractID, boolean allowComponentsProducts) throws ServerArchipelException {
		// True writes 'Y' to ALLOWCOMPONENTSPRODUCTS and false writes 'N'.
		setFlag("ALLOWCOMPONENTSPRODUCTS", contractID, allowComponentsProducts);
	}

	@Override
	public List<RSContractsDTO> getAllRSContractsForRA(List<Long> plantsIDs, Date currentDate, long customerID) throws ServerArchipelException {
		return getRSContractsFromPlantForRA(currentDate, customerID);
	}

	@Override
	public List<RSContractsDTO> getRSContractsFromPlantForRA(Date currentDate, long customerID) throws ServerArchipelException {
		// Builds one DTO per contract linked to the customer on the date, carrying the contract
		// id, the customer id asked for and the contract code. Each code costs one more query, so
		// n contracts make n + 1 queries.
		List<RSContractsDTO> al = new ArrayList<>();
		for (Contract c : query(getSelect("C") + ", CONTRACTCUSTOMER CC where CC.CONTRACT_ID = C.CONTRACT_ID and CC.CUSTOMER_LINK_ID = ?" + ON,
				customerID, currentDate, currentDate)) {
			RSContractsDTO dto = new RSContractsDTO();
			dto.setContractID(c.getID());
			dto.setCustomerID(customerID);
			dto.setCode(text("CODE", c.getID()));
			al.add(dto);
		}
		return al;
	}

	@Override
	public String getContractDescriptionFromProductContractID(long productContractID) throws ServerArchipelException {
		// Reaches the contract through its product line: the CONTRACTPRODUCT row names the
		// contract whose description is returned.
		return queryString("select C.DESCRIPTION from CONTRACT C, CONTRACTPRODUCT P where P.CONTRACT_ID = C.CONTRACT_ID and P.CONTRACTPRODUCT_ID = ?",
				productContractID);
	}

	@Override
	public String getContractDescriptionFromProductPLPC_ID(long plpc_id) throws ServerArchipelException {
		// String.replace swaps the only "= ?" of OF_CUSTOMER (the customer link) for a subselect.
		// The one parameter thus becomes the product list line id, and the customer is that line's
		// customer; link dates are not checked.
		return queryString("select C.DESCRIPTION" + OF_CUSTOMER.replace("= ?", "= (select CUSTOMER_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?)"),
				plpc_id);
	}

	@Override
	public ArrayList<Boolean> getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(long contractID) throws ServerArchipelException {
		// The order is fixed and callers read it by index: 0 is ALLOWNONCONTRACTPRODUCTS and 1 is
		// ALLOWCOMPONENTSPRODUCTS.
		ArrayList<Boolean> al = new ArrayList<>();
		al.add(flag("ALLOWNONCONTRACTPRODUCTS", contractID));
		al.add(flag("ALLOWCOMPONENTSPRODUCTS", contractID));
		return al;
	}

	@Override
	public ArrayList<Boolean> getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(long plpcID) throws ServerArchipelException {
		// Takes the highest contract id linked to the line's customer, whatever the link dates,
		// and reads that contract's two flags.
		return getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(queryLong("select max(CC.CONTRACT_ID) from CONTRACTCUSTOMER CC,"
				+ " PRODUCTLISTPERCUSTOMER P where CC.CUSTOMER_LINK_ID = P.CUSTOMER_ID and P.PRODUCTLISTPERCUSTOMER_ID = ?", plpcID));
	}

	@Override
	public ArrayList<Boolean> getEditableValuesFromPLDPForContractAdjustmentOnRouteCheckIn(long pldpID) throws ServerArchipelException {
		// Walks from the line to its distribution point, department and customer, then to the
		// customer's links, and takes the highest linked contract id as the PLPC form does.
		return getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(queryLong("select max(CC.CONTRACT_ID) from CONTRACTCUSTOMER CC,"
				+ " PRODUCTLISTPERDISTRIBPOINT P, DISTRIBUTIONPOINT DP, DEPARTMENT D where CC.CUSTOMER_LINK_ID = D.CUSTOMER_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " and DP.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID and P.PRODUCTLISTPERDISTRIBPOINT_ID = ?", pldpID));
	}

	@Override
	public boolean isContractAllowNotContractProductsForPLPC(long plpcID) throws ServerArchipelException {
		// Index 0 of the list is the non-contract products flag.
		return getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(plpcID).get(0);
	}

	@Override
	public int getContractCategory(long id) throws ServerArchipelException {
		// CATEGORY is narrowed to int.
		return (int) queryLong("select CATEGORY from CONTRACT where CONTRACT_ID = ?", id);
	}

	@Override
	public ContractDTO getContractMinimalInfo(long id) throws ServerArchipelException {
		// The loaded row only proves the contract exists; code, description and start date are
		// then read one column at a time.
		Contract c = queryOne(LOAD, id);
		if (c == null) {
			return null;
		}
		ContractDTO dto = new ContractDTO();
		dto.setID(id);
		dto.setCode(text("CODE", c.getID()));
		dto.setDescription(text("DESCRIPTION", c.getID()));
		// STARTDATE comes back as text and only its first ten characters (yyyy-mm-dd) are parsed,
		// so a value carrying a time keeps just its date. Text of another shape makes Date.valueOf
		// throw IllegalArgumentException.
		String start = queryString("select STARTDATE from CONTRACT where CONTRACT_ID = ?", id);
		dto.setStartDate(start == null ? null : Date.valueOf(start.substring(0, 10)));
		return dto;
	}

	@Override
	public void endContractPriceList(Contract contract) throws ServerArchipelException {
		// Ends the contract's customer links on the contract's end date.
		endContractCustomers(contract);
	}

	@Override
	public void updateGeneralPriceListWhenContractPriceListEnded(Contract contract) throws ServerArchipelException {
		endContractCustomers(contract);
	}

	@Override
	public void endContractCustomers(Contract contract) throws ServerArchipelException {
		// Links that are open, or that end after the contract's end date, take that date; links
		// ending earlier keep theirs. With a null contract end date only the open links match, and
		// they stay open.
		execute("update CONTRACTCUSTOMER set ENDDATE = ? where CONTRACT_ID = ? and (ENDDATE is null or ENDDATE > ?)", contract.getEndDate(),
				contract.getID(), contract.getEndDate());
	}

	@Override
	public void endContractAmendments(Contract contract) throws ServerArchipelException {
		endContractCustomers(contract);
	}

	@Override
	public void endPriceListPerCustomers(Contract contract) throws ServerArchipelException {
		// Every product list line of every customer ever linked to the contract, whatever the link
		// dates, becomes inactive on the contract end date unless it already went inactive
		// earlier.
		execute("update PRODUCTLISTPERCUSTOMER set DATEINACTIVE = ? where (DATEINACTIVE is null or DATEINACTIVE > ?) and CUSTOMER_ID in"
				+ " (select CUSTOMER_LINK_ID from CONTRACTCUSTOMER where CONTRACT_ID = ?)", contract.getEndDate(), contract.getEndDate(), contract.getID());
	}

	@Override
	public ArrayList<DTOEmployee> getSalesLeadsForContract(long aContractID) throws ServerArchipelException {
		// Each DTO carries only the employee id.
		ArrayList<DTOEmployee> al = new ArrayList<>();
		for (long id : queryIDs("select EMPLOYEE_ID from CONTRACTSALESLEAD where CONTRACT_ID = ?", aContractID)) {
			DTOEmployee e = new DTOEmployee();
			e.setEmployeeID(id);
			al.add(e);
		}
		return al;
	}

	@Override
	public void deleteSalesLeads(long aContractID) throws ServerArchipelException {
		// Removes all sales leads of the contract, so that addSalesLeads can then write the new
		// set.
		execute("delete from CONTRACTSALESLEAD where CONTRACT_ID = ?", aContractID);
	}

	@Override
	public void addSalesLeads(long aContractID, List<DTOEmployee> aSalesLeads) throws ServerArchipelException {
		for (DTOEmployee e : aSalesLeads) {
			// Inserts one row per list entry; nothing here drops an employee who is listed twice.
			execute("insert into CONTRACTSALESLEAD (CONTRACT_ID, EMPLOYEE_ID) values (?, ?)", aContractID, e.getEmployeeID());
		}
	}

	@Override
	public int getPurchaseOrderTypeForCustomer(long invDelID) throws ServerArchipelException {
		// invDelID serves as the customer link id. The highest purchase order type over all linked
		// contracts is taken, whatever the link dates.
		return (int) queryLong("select max(C.PURCHASEORDERTYPE)" + OF_CUSTOMER, invDelID);
	}

	@Override
	public boolean isContractUsingSurchargePricing(long contractID) throws ServerArchipelException {
		return flag("SURCHARGEPRICING", contractID);
	}

	@Override
	public boolean isContractAllowNonContractProducts(long id) throws ServerArchipelException {
		return flag("ALLOWNONCONTRACTPRODUCTS", id);
	}

	@Override
	public boolean isContractNotAllowNonContractEmbTemp(long id) throws ServerArchipelException {
		return flag("NOTALLOWNONCONTRACTEMBTEMP", id);
	}

	@Override
	public void updateContractForEmblemTemplate(long id, boolean allowTemps) throws ServerArchipelException {
		// Stored inverted: allowing templates writes 'N' to NOTALLOWNONCONTRACTEMBTEMP, and
		// forbidding them writes 'Y'.
		setFlag("NOTALLOWNONCONTRACTEMBTEMP", id, !allowTemps);
	}

	@Override
	public int getCompliancyAttributeRuleForContractEmblemTemplate(long id) throws ServerArchipelException {
		return (int) queryLong("select COMPLIANCYRULE from CONTRACT where CONTRACT_ID = ?", id);
	}

	@Override
	public boolean isContractNotAllowNonContractWearerFunc(long id) throws ServerArchipelException {
		return flag("NOTALLOWNONCONTRACTWEARERFUNC", id);
	}

	@Override
	public void updateContractForWearerFunctions(long id, boolean allowWearerFunc) throws ServerArchipelException {
		// Stored inverted, as for emblem templates: allowing wearer functions writes 'N'.
		setFlag("NOTALLOWNONCONTRACTWEARERFUNC", id, !allowWearerFunc);
	}

	@Override
	public boolean isCommentFromContractCompliancyRuleBased(long id, long contractCompliancyID, int compliancyMandatoryID) throws ServerArchipelException {
		// True when the contract's COMPLIANCYRULE equals the mandatory id passed in.
		return getCompliancyAttributeRuleForContractEmblemTemplate(id) == compliancyMandatoryID;
	}

	/** Whether another customer of the contract (id) than the contract customer (contractCustomerID) has an install date. */
	@Override
	public boolean hasOtherCustomersWithInstallDate(long contractCustomerID, long id) throws ServerArchipelException {
		// The contract id binds first and the contract customer to leave out binds second, the
		// reverse of the argument order.
		return queryLong("select count(*) from CONTRACTCUSTOMER where CONTRACT_ID = ? and CONTRACTCUSTOMER_ID <> ? and INSTALLDATE is not null", id,
				contractCustomerID) > 0;
	}

	/**
	 * The contract starts on the date (first invoice of the settlement, or the oldest one left after a credit) when the start date
	 * is controlled; a controlled end date not yet reached moves to it.
	 */
	@Override
	public void updateContractDates(ContractDTO contract, long dateLong, boolean startControl, boolean endControl) throws ServerArchipelException {
		Date d = new Date(dateLong);
		// The switches go in as 1 or 0 for the case tests, and the date is bound three times. The
		// start date is replaced only with startControl. The end date is replaced only with
		// endControl and only when it lies before the date, so a null end date stays null and a
		// later one is kept.
		execute("update CONTRACT set STARTDATE = case when ? = 1 then ? else STARTDATE end,"
				+ " ENDDATE = case when ? = 1 and ENDDATE < ? then ? else ENDDATE end where CONTRACT_ID = ?", startControl ? 1 : 0, d, endControl ? 1 : 0, d, d,
				contract.getID());
	}

	@Override
	public boolean customerHasBrandedContract(long customerID) throws ServerArchipelException {
		// Counts contracts linked to the customer at any time whose BRANDED flag is 'Y'.
		return queryLong("select count(*)" + OF_CUSTOMER + " and C.BRANDED = 'Y'", customerID) > 0;
	}

	@Override
	public boolean isCustomerContractOwner(long customerID) throws ServerArchipelException {
		// Any link to a contract, current or ended, makes the customer an owner.
		return queryLong("select count(*)" + OF_CUSTOMER, customerID) > 0;
	}

	@Override
	public boolean isContractBranded(long customerID) throws ServerArchipelException {
		return customerHasBrandedContract(customerID);
	}

	@Override
	public void reactivateTerminatedContract(Contract contract, long sysUserID) throws ServerArchipelException {
		// A null end date lets the contract run on with no end; the system user id records who
		// reopened it.
		execute("update CONTRACT set ENDDATE = null, SYSTEMUSER_ID = ? where CONTRACT_ID = ?", sysUserID, contract.getID());
	}

	@Override
	public DTOCode getContractByCustomerAndDate(long customerID, Date date) throws ServerArchipelException {
		Contract c = queryOne(getSelect("C") + ", CONTRACTCUSTOMER CC where CC.CONTRACT_ID = C.CONTRACT_ID and CC.CUSTOMER_LINK_ID = ?" + ON, customerID,
				date, date);
		// Code and description are read with two more queries once the contract is found.
		return c == null ? null : new DTOCode(c.getID(), text("CODE", c.getID()), text("DESCRIPTION", c.getID()));
	}

	@Override
	public boolean isContractNotAllowingNonContractSpecialCharges(long contractID) throws ServerArchipelException {
		return flag("NOTALLOWSPECIALCHARGES", contractID);
	}

	@Override
	public boolean areSpecialChargesEnforcedByRule(long contractID, long contractAttributeID) throws ServerArchipelException {
		return isContractNotAllowingNonContractSpecialCharges(contractID);
	}

	@Override
	public long getContractForCustomerAndSpecialCharge(long customerID, long contractAttributeID) throws ServerArchipelException {
		// Returns the highest id among contracts linked to the customer on any date that forbid
		// non-contract special charges.
		return queryLong("select max(C.CONTRACT_ID)" + OF_CUSTOMER + " and C.NOTALLOWSPECIALCHARGES = 'Y'", customerID);
	}

	@Override
	public Map<String, String> getDescriptionAndCodeForContract(long contractID) throws ServerArchipelException {
		// The keys are CODE and DESCRIPTION; the map is empty when no contract has the id.
		Map<String, String> m = new HashMap<>();
		Contract c = queryOne(LOAD, contractID);
		if (c != null) {
			m.put("CODE", text("CODE", c.getID()));
			m.put("DESCRIPTION", text("DESCRIPTION", c.getID()));
		}
		return m;
	}

	@Override
	public void updateContractForSpecialCharges(long contractID, boolean notAllowSpecCharges) throws ServerArchipelException {
		// Stored as given, unlike the emblem and wearer setters: true writes 'Y' to
		// NOTALLOWSPECIALCHARGES.
		setFlag("NOTALLOWSPECIALCHARGES", contractID, notAllowSpecCharges);
	}

	@Override
	public boolean isContractAttributeEnforced(long contractID, long enforceOnProductCustomersOnlyCompliancyID, long complianceMandatoryRule)
			throws ServerArchipelException {
		return getCompliancyAttributeRuleForContractEmblemTemplate(contractID) == complianceMandatoryRule;
	}

	@Override
	public long getPrimaryContractForCustomerID(long customerID, Date effectiveDate) throws ServerArchipelException {
		// The lowest id among the contracts whose link is in force on the effective date counts as
		// the primary one.
		return queryLong("select min(C.CONTRACT_ID)" + OF_CUSTOMER + ON, customerID, effectiveDate, effectiveDate);
	}

	@Override
	public ContractCustomerGainLoss createContractCustomerGainLossFromContractInfo(long billingDetailID) throws ServerArchipelException {
		// Returns a new, empty gain/loss object.
		return new ContractCustomerGainLoss();
	}

	/** Ends the compliancy links of contracts that ended before the date (yyyy-mm-dd); returns the number ended. */
	@Override
	public int callResetCompliancyLinksProcedure(String date) throws ServerArchipelException {
		// Only the first ten characters of the date text are parsed, so a yyyy-mm-dd prefix
		// followed by a time still works. Contracts ending on the date itself are not reset.
		return execute("update CONTRACT set COMPLIANCYRULE = 0 where ENDDATE < ?", Date.valueOf(date.substring(0, 10)));
	}
}
