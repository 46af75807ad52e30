/*
 * Reads and writes the links between contracts and customers in CONTRACTCUSTOMER through the
 * MappedPD base, mostly by joining SQL fragments and passing their parameters in placeholder
 * order. Most row lookups go through list, which can append the ACTIVE date window with today's
 * date and always orders by id. contracts turns an id query into Contract objects that carry only
 * their id. The many compliancy methods all lead to customers, which marks each link compliant
 * from its end date alone. Period lookups convert millisecond dates and use a null-tolerant
 * overlap test, and several updates act on every link of a contract or customer at once.
 */
package obvatia.dal.contract;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractCustomerDTO;
import obvatia.bl.customer.Customer;
import obvatia.dal.garment.MappedPD;
import obvatia.dto.DTOCode;
import obvatia.dto.contract.DTOContractCustomerForQuantityControl;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * The customers of a contract (table CONTRACTCUSTOMER, customer in CUSTOMER_LINK_ID), each from
 * STARTDATE until ENDDATE (open when null).
 */
@Repository
public class PDContractCustomer extends MappedPD<ContractCustomer> implements IPDContractCustomer {

	/**
	 * Takes the same date twice: a link is active when it started on or before that day and its
	 * end is open or not before it, so a link ending on that very day still counts.
	 */
	private static final String ACTIVE = " and STARTDATE <= ? and (ENDDATE is null or ENDDATE >= ?)";
	/**
	 * Both of these fragments start with " where", so they must come right after the select, and
	 * ACTIVE, which starts with " and", can only follow them.
	 */
	private static final String OF_CONTRACT = " where CONTRACT_ID = ?";
	private static final String OF_CUSTOMER = " where CUSTOMER_LINK_ID = ?";

	public PDContractCustomer() {
		// The mapping strings tie both the customer and customerID properties to column
		// CUSTOMER_LINK_ID.
		super(ContractCustomer.class, "CONTRACTCUSTOMER", "customer=CUSTOMER_LINK_ID", "customerID=CUSTOMER_LINK_ID");
	}

	private static Date today() {
		return new Date(System.currentTimeMillis());
	}

	/**
	 * The caller's values come first and today's date is appended twice for ACTIVE's two
	 * placeholders, because ACTIVE is placed after the where fragment. For example,
	 * list(OF_CONTRACT, true, 7) binds 7, today, today.
	 */
	private ArrayList<ContractCustomer> list(String where, boolean activeOnly, Object... params) throws ServerArchipelException {
		Object[] all = params;
		if (activeOnly) {
			// copyOf builds a new, longer array, so the caller's params array is left unchanged.
			all = java.util.Arrays.copyOf(params, params.length + 2);
			all[params.length] = today();
			all[params.length + 1] = today();
		}
		// The where fragment must start with " where". ACTIVE goes before the order by, and
		// ordering by CONTRACTCUSTOMER_ID keeps the result order stable.
		return query(getSelect() + where + (activeOnly ? ACTIVE : "") + " order by CONTRACTCUSTOMER_ID", all);
	}

	/** The customers of the contract of a contract customer, compliant while their link is active. */
	private List<DTOCustomerContractCompliancy> compliancy(long contractCustomerID) throws ServerArchipelException {
		// The subquery finds the contract of the given link, so the result covers every customer
		// of that contract, the given one included.
		return customers(" where CONTRACT_ID = (select CONTRACT_ID from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = ?)", contractCustomerID);
	}

	/** The customers of the contract customers found, compliant while their link is active. */
	private List<DTOCustomerContractCompliancy> customers(String where, long id) throws ServerArchipelException {
		List<DTOCustomerContractCompliancy> al = new ArrayList<>();
		// All links are read regardless of dates, and compliance is worked out in Java from the
		// end date.
		for (ContractCustomer cc : list(where, false, id)) {
			DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
			// A link without a customer reports customer id 0.
			dto.setCustomerID(cc.getCustomer() == null ? 0 : cc.getCustomer().getID());
			// Compliant when the end is open or not before today: a link ending today is
			// compliant, and one that ended yesterday is not.
			dto.setCompliant(cc.getEndDate() == null || !cc.getEndDate().before(today()));
			al.add(dto);
		}
		return al;
	}

	private ArrayList<Contract> contracts(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Contract> al = new ArrayList<>();
		// Only ids are read, so each Contract is built from its id alone.
		for (long id : queryIDs(sql, params)) {
			al.add(new Contract(id));
		}
		return al;
	}

	/** The contracts of a customer (the parent), as the customer is stored with them. */
	@Override
	public List<ContractCustomer> loadAll(long parentID) throws ServerArchipelException {
		// The parent here is a customer, so the links are loaded by CUSTOMER_LINK_ID.
		return loadAllBy("CUSTOMER_LINK_ID", parentID);
	}

	@Override
	public void storeAll(long parentID, List<? extends ContractCustomer> children) throws ServerArchipelException {
		storeAllBy("CUSTOMER_LINK_ID", parentID, children);
	}

	@Override
	public void removeAll(long parentID) throws ServerArchipelException {
		removeAllBy("CUSTOMER_LINK_ID", parentID);
	}

	@Override
	public ArrayList loadAllAvailableContracts(SelectionCriteria criteria, int custID, String currency, long displayOnlyActive, long contractID)
			throws ServerArchipelException {
		// When displayOnlyActive is 0, "0 = ?" holds and the end-date check is skipped; otherwise
		// only contracts that are open or end today or later are kept. The given contract and
		// those the customer is already on are excluded. Parameters are bound in the order
		// contractID, displayOnlyActive, custID.
		return contracts("select CONTRACT_ID from CONTRACT where CONTRACT_ID <> ? and (0 = ? or ENDDATE is null or ENDDATE >= current_date)"
				+ " and CONTRACT_ID not in (select CONTRACT_ID from CONTRACTCUSTOMER where CUSTOMER_LINK_ID = ?)", contractID, displayOnlyActive, custID);
	}

	@Override
	public void putEndDateOnCustPriceLists(ContractCustomer cc, boolean anInEndContract) throws ServerArchipelException {
		// Moves the customer's product lists to the link's end date only where they would run
		// longer (open or later), so earlier inactive dates stay. The link must have a customer.
		execute("update PRODUCTLISTPERCUSTOMER set DATEINACTIVE = ? where CUSTOMER_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > ?)",
				cc.getEndDate(), cc.getCustomer().getID(), cc.getEndDate());
	}

	@Override
	public ContractCustomer getActiveContractCustomer(long customerID, Date deliveryDate) throws ServerArchipelException {
		// Of the links active on the delivery date, the one with the latest start comes first.
		return queryOne(getSelect() + OF_CUSTOMER + ACTIVE + " order by STARTDATE desc", customerID, deliveryDate, deliveryDate);
	}

	@Override
	public void storeContractCustomer(long contractID, ArrayList validContractCustomers) throws ServerArchipelException {
		// Saves the given list as the contract's set of links, keyed by CONTRACT_ID.
		storeAllBy("CONTRACT_ID", contractID, validContractCustomers);
	}

	@Override
	public ArrayList<Contract> setContractsCustomerMasterAcc(ProxyCallbackProgressListener callback, Customer aCust, Date anEffectiveDate)
			throws ServerArchipelException {
		// The contracts returned are those whose link is active on the effective date, read before
		// the update changes any end date.
		ArrayList<Contract> ended = contracts("select CONTRACT_ID from CONTRACTCUSTOMER" + OF_CUSTOMER + ACTIVE, aCust.getID(), anEffectiveDate,
				anEffectiveDate);
		// Caps each of the customer's links that is open or ends later than the date so that it
		// ends on the date; links already ending by then are left as they are.
		execute("update CONTRACTCUSTOMER set ENDDATE = ? where CUSTOMER_LINK_ID = ? and (ENDDATE is null or ENDDATE > ?)", anEffectiveDate,
				aCust.getID(), anEffectiveDate);
		return ended;
	}

	@Override
	public boolean hasCustomerDefinedAnyContract(long custID) throws ServerArchipelException {
		return existContractsLinkedToCustomer(custID);
	}

	@Override
	public ArrayList loadAll(long customerID, boolean activeOnly) throws ServerArchipelException {
		return list(OF_CUSTOMER, activeOnly, customerID);
	}

	@Override
	public boolean hasDifferentMasterAccount(long custID, long masterAccountID) throws ServerArchipelException {
		// Counts the rows where the customer shares a contract with a customer that is neither
		// itself nor the master account; custID is bound twice, once for A and once inside the
		// not-in list. For example, customer 5 whose contracts hold only 5 and master 9 gives 0,
		// so false; adding customer 12 to one of them gives true.
		return queryLong("select count(*) from CONTRACTCUSTOMER A, CONTRACTCUSTOMER B where A.CONTRACT_ID = B.CONTRACT_ID and A.CUSTOMER_LINK_ID = ?"
				+ " and B.CUSTOMER_LINK_ID not in (?, ?)", custID, custID, masterAccountID) > 0;
	}

	@Override
	public void updatePO(ContractCustomer contractCustomer) throws ServerArchipelException {
		// Touches only the purchase order column, not the user or timestamp.
		execute("update CONTRACTCUSTOMER set PURCHASEORDER = ? where CONTRACTCUSTOMER_ID = ?", contractCustomer.getPurchaseOrder(), contractCustomer.getID());
	}

	@Override
	public void updateEndDateOnCustContract(ContractCustomer cc) throws ServerArchipelException {
		execute("update CONTRACTCUSTOMER set ENDDATE = ? where CONTRACTCUSTOMER_ID = ?", cc.getEndDate(), cc.getID());
	}

	@Override
	public ArrayList<ContractCustomer> getActiveContractCustomersForContractID(long contractID) throws ServerArchipelException {
		// Active means active today.
		return list(OF_CONTRACT, true, contractID);
	}

	@Override
	public ArrayList<ContractCustomer> getContractCustomersForContractIDAndEndDate(long contractID, long endDate) throws ServerArchipelException {
		// The millisecond value becomes a date that must equal ENDDATE exactly.
		return list(OF_CONTRACT + " and ENDDATE = ?", false, contractID, new Date(endDate));
	}

	@Override
	public ArrayList<ContractCustomer> getContractCustomersForContractIDAndTerminationDate(long contractID, long terminationDate)
			throws ServerArchipelException {
		// Keeps links still running after the termination date; a link ending exactly on that date
		// is left out.
		return list(OF_CONTRACT + " and (ENDDATE is null or ENDDATE > ?)", false, contractID, new Date(terminationDate));
	}

	@Override
	public void updateContractCustomersForExtendedContract(List<ContractCustomer> contractCustomers, long newContractID, long oldContractID)
			throws ServerArchipelException {
		for (ContractCustomer cc : contractCustomers) {
			// The CONTRACT_ID check leaves untouched any link that is no longer on the old
			// contract.
			execute("update CONTRACTCUSTOMER set CONTRACT_ID = ? where CONTRACTCUSTOMER_ID = ? and CONTRACT_ID = ?", newContractID, cc.getID(), oldContractID);
		}
	}

	@Override
	public void updateContractCustomersForTerminatedContract(ArrayList<ContractCustomer> listToUpdate, long newContractID) throws ServerArchipelException {
		for (ContractCustomer cc : listToUpdate) {
			// Unlike the extended case, the current contract is not checked, so each listed link
			// is moved whatever contract it is on.
			execute("update CONTRACTCUSTOMER set CONTRACT_ID = ? where CONTRACTCUSTOMER_ID = ?", newContractID, cc.getID());
		}
	}

	@Override
	public ArrayList<ContractCustomer> getContractCustomerForContractID(long id, boolean activeOnly) throws ServerArchipelException {
		return list(OF_CONTRACT, activeOnly, id);
	}

	/** The customers of the purchase order's contract whose participation overlaps the order's period (dates as longs, 0 = open). */
	@Override
	public ArrayList<ContractCustomer> getContractCustomerCollectionForCombo(long cpoID, long cpoStartDateLong, long cpoEndDateLong) throws ServerArchipelException {
		Date start = ABSDateUtils.fromLongToDate(cpoStartDateLong);
		Date end = ABSDateUtils.fromLongToDate(cpoEndDateLong);
		// Binds the period end twice, then the period start twice; "? is null" drops that side's
		// check when a converted date is null. The overlap test keeps links that start by the
		// period end and end on or after the period start.
		return list(" where CONTRACT_ID = (select CONTRACT_ID from CONTRACTPURCHASEORDER where CONTRACTPURCHASEORDER_ID = ?) and (? is null or STARTDATE <= ?)"
				+ " and (? is null or ENDDATE is null or ENDDATE >= ?)", false, cpoID, end, end, start, start);
	}

	@Override
	public boolean hasCustomerAlreadyBillingOrAllInclusiveContract(long aCustID, long aContractID, long aCustomerContractID)
			throws ServerArchipelException {
		// Counts the customer's links active today on another contract, excluding the given link
		// itself; any match gives true. The bind order is customer, contract, link, then today
		// twice for ACTIVE.
		return queryLong("select count(*) from CONTRACTCUSTOMER where CUSTOMER_LINK_ID = ? and CONTRACT_ID <> ? and CONTRACTCUSTOMER_ID <> ?" + ACTIVE,
				aCustID, aContractID, aCustomerContractID, today(), today()) > 0;
	}

	@Override
	public void updateContractCustomer(ContractCustomer aContCust) throws ServerArchipelException {
		store(aContCust);
	}

	@Override
	public ArrayList<ContractCustomer> getAllContractCustomerForProcessing(long id) throws ServerArchipelException {
		// Active means active today.
		return list(OF_CONTRACT, true, id);
	}

	/** The customer's other contracts whose participation overlaps the period (dates as longs, 0 = open). */
	@Override
	public ArrayList<Contract> getAllActiveContractAs(long customerID, long ccStartDateLong, long ccEndDateLong, long contractID) throws ServerArchipelException {
		Date start = ABSDateUtils.fromLongToDate(ccStartDateLong);
		Date end = ABSDateUtils.fromLongToDate(ccEndDateLong);
		// The same null-tolerant overlap test as the purchase order lookup, bound end, end, start,
		// start, with the given contract excluded.
		return contracts("select CONTRACT_ID from CONTRACTCUSTOMER where CUSTOMER_LINK_ID = ? and CONTRACT_ID <> ? and (? is null or STARTDATE <= ?)"
				+ " and (? is null or ENDDATE is null or ENDDATE >= ?) order by CONTRACT_ID", customerID, contractID, end, end, start, start);
	}

	/** All customers of the contract (the contract compliance dialog). */
	@Override
	public ArrayList<DTOCustomerContractCompliancy> getCustomerContractCompliancyList(long contractID) throws ServerArchipelException {
		// customers returns a List, so it is copied into the ArrayList the method declares.
		return new ArrayList<>(customers(OF_CONTRACT, contractID));
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingCompliancy(long ccID) throws ServerArchipelException {
		// Each of these compliancy lookups passes its id to compliancy, so each returns the
		// customers of the contract of that contract customer id, whatever the component.
		return compliancy(ccID);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductLogisticsCompliancy(long ccID) throws ServerArchipelException {
		return compliancy(ccID);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductMiscellaneousCompliancy(long ccID) throws ServerArchipelException {
		return compliancy(ccID);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBudgetProtection(long ccID) throws ServerArchipelException {
		return compliancy(ccID);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductImageCare(long ccID) throws ServerArchipelException {
		return compliancy(ccID);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerBillingCompliancyForContractProduct(long contractCompliancyID) throws ServerArchipelException {
		// The parameter is used as a CONTRACTCUSTOMER_ID inside compliancy, like the cc ids above.
		return compliancy(contractCompliancyID);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerLogisticsCompliancyForContractProduct(long contractCompliancyID) throws ServerArchipelException {
		return compliancy(contractCompliancyID);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerMiscellaneousCompliancyForContractProduct(long contractCompliancyID)
			throws ServerArchipelException {
		return compliancy(contractCompliancyID);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerImageCareCompliancyForContractProduct(long contractCompliancyID) throws ServerArchipelException {
		return compliancy(contractCompliancyID);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerBudgetProtectionForContractProduct(long contractCompliancyID) throws ServerArchipelException {
		return compliancy(contractCompliancyID);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerAddBillingCompliancyForContractProduct(long contractCompliancyID) throws ServerArchipelException {
		return compliancy(contractCompliancyID);
	}

	@Override
	public ArrayList<ContractCustomer> getAvailableContractCustomersForAddingProduct(long auxProdID, long contractID, boolean activeOnly)
			throws ServerArchipelException {
		// Leaves out customers who already have a product list row for the product. contractID and
		// auxProdID are bound in that order, and the active dates, when asked for, come after
		// them.
		return list(OF_CONTRACT + " and CUSTOMER_LINK_ID not in (select CUSTOMER_ID from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = ?)", activeOnly,
				contractID, auxProdID);
	}

	@Override
	public boolean allowNonContractProductsForSpecificCustomer(long aCustID) throws ServerArchipelException {
		// Counts the customer's contracts that do not allow non-contract products (a null flag or
		// any value but 'Y'). The answer is true only when there are none, so a customer with no
		// contracts at all gets true.
		return queryLong("select count(*) from CONTRACT C, CONTRACTCUSTOMER CC where CC.CONTRACT_ID = C.CONTRACT_ID and CC.CUSTOMER_LINK_ID = ?"
				+ " and (C.ALLOWNONCONTRACTPRODUCTS is null or C.ALLOWNONCONTRACTPRODUCTS <> 'Y')", aCustID) == 0;
	}

	@Override
	public boolean existCustomersLinkedToContract(long aContID) throws ServerArchipelException {
		return queryLong("select count(*) from CONTRACTCUSTOMER" + OF_CONTRACT, aContID) > 0;
	}

	@Override
	public boolean existContractsLinkedToCustomer(long aCustID) throws ServerArchipelException {
		return queryLong("select count(*) from CONTRACTCUSTOMER" + OF_CUSTOMER, aCustID) > 0;
	}

	@Override
	public ArrayList<ContractCustomer> getAvailableCustomersForAddingToPrimaryContract(long primaryContractID, long currentDate, long currentContractID,
			long masterAccountID, String masterAccountAlias, long customerID) throws ServerArchipelException {
		// Customers of the primary contract who are not yet on the current contract; the result
		// depends only on these two ids.
		return list(OF_CONTRACT + " and CUSTOMER_LINK_ID not in (select CUSTOMER_LINK_ID from CONTRACTCUSTOMER where CONTRACT_ID = ?)", false,
				primaryContractID, currentContractID);
	}

	@Override
	public long getContractCustomerID(long custID, long aContID) throws ServerArchipelException {
		return queryLong("select CONTRACTCUSTOMER_ID from CONTRACTCUSTOMER where CUSTOMER_LINK_ID = ? and CONTRACT_ID = ?", custID, aContID);
	}

	@Override
	public ArrayList<ContractCustomer> getAvailableCustomersForAddingToSecondaryContract(long primaryContractID, long currentDate, long currentContractID,
			long masterAccountID, String masterAccountAlias, long customerID) throws ServerArchipelException {
		// Gives the same list as the primary-contract lookup.
		return getAvailableCustomersForAddingToPrimaryContract(primaryContractID, currentDate, currentContractID, masterAccountID, masterAccountAlias,
				customerID);
	}

	/** Whether the customer takes part in a contract, now or later, without an install date yet. */
	@Override
	public boolean existsActiveContractCustomerWithoutInstallDate(long customerID) throws ServerArchipelException {
		// With no STARTDATE check, links that have not started yet also count.
		return queryLong("select count(*) from CONTRACTCUSTOMER" + OF_CUSTOMER + " and INSTALLDATE is null and (ENDDATE is null or ENDDATE >= ?)",
				customerID, today()) > 0;
	}

	@Override
	public void updateInstallDate(long contractCustomerID, long copyInstallYear) throws ServerArchipelException {
		// The install value is taken as milliseconds.
		execute("update CONTRACTCUSTOMER set INSTALLDATE = ? where CONTRACTCUSTOMER_ID = ?", new Date(copyInstallYear), contractCustomerID);
	}

	/** The quantity-control transfer object carries no data yet: one per active customer of the contract. */
	@Override
	public List<DTOContractCustomerForQuantityControl> getContractCustomersForQuantityControl(long contractID) throws ServerArchipelException {
		List<DTOContractCustomerForQuantityControl> al = new ArrayList<>();
		// One object per customer active today, counted down from the list's size.
		for (int i = getActiveContractCustomersForContractID(contractID).size(); i > 0; i--) {
			al.add(new DTOContractCustomerForQuantityControl());
		}
		return al;
	}

	@Override
	public void updateContractCustomersForQuantityControl(List<DTOContractCustomerForQuantityControl> contCusts) throws ServerArchipelException {
		// the transfer object carries nothing to store
	}

	@Override
	public ContractCustomer getContractCustomer(long customerID, long contractID) throws ServerArchipelException {
		// The one link of this customer and contract, whatever its dates.
		return queryOne(getSelect() + OF_CUSTOMER + " and CONTRACT_ID = ?", customerID, contractID);
	}

	@Override
	public boolean existsAvailableContractCustomersForAddingProduct(long auxProdID, long contractID, boolean activeOnly) throws ServerArchipelException {
		return !getAvailableContractCustomersForAddingProduct(auxProdID, contractID, activeOnly).isEmpty();
	}

	@Override
	public boolean existAvailableContractCustomersForAddingWearerFunction(long contractID, long wearerFunctionID) throws ServerArchipelException {
		return !getAvailableContractCustomersForAddingWearerFunction(contractID, wearerFunctionID).isEmpty();
	}

	@Override
	public List<ContractCustomer> getAvailableContractCustomersForAddingWearerFunction(long contractID, long wearerFunctionID)
			throws ServerArchipelException {
		// The list depends only on the contract: its customers active today.
		return list(OF_CONTRACT, true, contractID);
	}

	@Override
	public List<ContractCustomer> getAvailableContractCustomersForAddingEmblemTemplates(long contractID, long emblemTemplateID)
			throws ServerArchipelException {
		return list(OF_CONTRACT, true, contractID);
	}

	@Override
	public boolean existAvailableContractCustomersForAddingEmblemTemplate(long contractID, long emblemTemplateID) throws ServerArchipelException {
		return !getAvailableContractCustomersForAddingEmblemTemplates(contractID, emblemTemplateID).isEmpty();
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductPricingCompliancy(long cc_id) throws ServerArchipelException {
		return compliancy(cc_id);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerPricingCompliancyForContractProduct(long contractCompliancyID) throws ServerArchipelException {
		return compliancy(contractCompliancyID);
	}

	@Override
	public void changeEndDateOnReactivatedContract(Contract contract, long sysUserID, List<Long> deactivatedContractProducts)
			throws ServerArchipelException {
		// Reopens every link of the contract by clearing its end date and stamps the user,
		// whatever end the link had before.
		execute("update CONTRACTCUSTOMER set ENDDATE = null, SYSTEMUSER_ID = ? where CONTRACT_ID = ?", sysUserID, contract.getID());
	}

	@Override
	public boolean existAvailableContractCustomersForAddingSpecialCharge(long contractID, long specialChargeID) throws ServerArchipelException {
		return !getAvailableContractCustomersForAddingSpecialCharges(contractID, specialChargeID).isEmpty();
	}

	@Override
	public List<ContractCustomer> getAvailableContractCustomersForAddingSpecialCharges(long contractID, long specialChargeID)
			throws ServerArchipelException {
		return list(OF_CONTRACT, true, contractID);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductDeliveryFrequencyCompliancy(long cc_id) throws ServerArchipelException {
		return compliancy(cc_id);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerDeliveryFrequencyForContractProduct(long contractCompliancyID) throws ServerArchipelException {
		return compliancy(contractCompliancyID);
	}

	@Override
	public List<ContractCustomer> getContractCustomersForActivePLPC(long contractID, long categoryID, boolean allProducts) throws ServerArchipelException {
		// Keeps the contract's customers with at least one product list that is open or not yet
		// inactive today.
		return list(OF_CONTRACT + " and CUSTOMER_LINK_ID in (select CUSTOMER_ID from PRODUCTLISTPERCUSTOMER where DATEINACTIVE is null"
				+ " or DATEINACTIVE > current_date)", false, contractID);
	}

	/** The install date of the bill-to customer's contract customer active on the invoice's date; null when it has none. */
	@Override
	public Map<Long, Date> getContractCustomerInstallDate(long invoiceHeaderID, Date invoiceDate) throws ServerArchipelException {
		// Looks up the invoice's bill-to customer, then that customer's link active on the invoice
		// date.
		ContractCustomer cc = getActiveContractCustomer(queryLong("select BILLTOCUSTOMER_LINK_ID from INVOICEHEADER where INVOICEHEADER_ID = ?",
				invoiceHeaderID), invoiceDate);
		if (cc == null) {
			return null;
		}
		Map<Long, Date> m = new HashMap<>();
		// The install date is read as text and its first ten characters are parsed, so the text
		// must begin in the yyyy-[m]m-[d]d form that Date.valueOf accepts; a null value maps to
		// null.
		String d = queryString("select INSTALLDATE from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = ?", cc.getID());
		m.put(cc.getID(), d == null ? null : Date.valueOf(d.substring(0, 10)));
		return m;
	}

	@Override
	public List<Long> getContractCustomerIDsFromContractIDsList(List<Long> userContractsIDs) throws ServerArchipelException {
		List<Long> al = new ArrayList<>();
		for (long id : userContractsIDs) {
			// One query per contract id, with results appended in the order of the input list.
			al.addAll(queryIDs("select CONTRACTCUSTOMER_ID from CONTRACTCUSTOMER" + OF_CONTRACT, id));
		}
		return al;
	}

	@Override
	public String getContractCodeForCustomersThatOverlapOnDifferentContracts(ContractCustomer cc, Date periodStartDate, Date periodEndDate)
			throws ServerArchipelException {
		// Looks for another link of the same customer that overlaps the period: it starts by the
		// period end and ends on or after the period start, or is open.
		return queryString("select C.CODE from CONTRACT C, CONTRACTCUSTOMER CC where CC.CONTRACT_ID = C.CONTRACT_ID and CC.CUSTOMER_LINK_ID = ?"
				+ " and CC.CONTRACTCUSTOMER_ID <> ? and CC.STARTDATE <= ? and (CC.ENDDATE is null or CC.ENDDATE >= ?)", cc.getCustomer().getID(), cc.getID(),
				periodEndDate, periodStartDate);
	}

	/** The transfer object carries no data yet: one per customer of the contract also on another contract on the date. */
	@Override
	public List<ContractCustomerDTO> getOverlappingContractCustomersByContract(long contractID, Date date) throws ServerArchipelException {
		List<ContractCustomerDTO> al = new ArrayList<>();
		// Counts pairs: each of the contract's customers is counted once for every link on another
		// contract active on the date, so a customer on two other contracts adds two. The dates of
		// the contract's own link are not checked.
		for (long n = queryLong("select count(*) from CONTRACTCUSTOMER A, CONTRACTCUSTOMER B where A.CONTRACT_ID = ? and B.CUSTOMER_LINK_ID ="
				+ " A.CUSTOMER_LINK_ID and B.CONTRACT_ID <> A.CONTRACT_ID and B.STARTDATE <= ? and (B.ENDDATE is null or B.ENDDATE >= ?)", contractID, date,
				date); n > 0; n--) {
			al.add(new ContractCustomerDTO());
		}
		return al;
	}

	@Override
	public List<ContractCustomer> getContractCustomerForContractIDAndSameEndDate(long contractID, long contractEndDateID) throws ServerArchipelException {
		// Keeps links whose end equals the contract's own ENDDATE, binding contractID twice. When
		// the contract's end is null, equality is never true and the list is empty.
		return list(OF_CONTRACT + " and ENDDATE = (select ENDDATE from CONTRACT where CONTRACT_ID = ?)", false, contractID, contractID);
	}

	@Override
	public ArrayList<ContractCustomer> getActiveContractCustomersWithInfoForContractID(long contractID) throws ServerArchipelException {
		return list(OF_CONTRACT, true, contractID);
	}

	@Override
	public List<ContractCustomerDTO> getContractCustomersWithDifferentContractUsage(long contractID, int usage) throws ServerArchipelException {
		return new ArrayList<>();
	}

	@Override
	public DTOCode getPrimaryContractInfoForCustomerID(long customerID, Date effectiveDate) throws ServerArchipelException {
		ContractCustomer cc = getActiveContractCustomer(customerID, effectiveDate);
		if (cc == null) {
			return null;
		}
		// The contract id, code and description are each read with a separate query, starting from
		// the active link.
		long id = queryLong("select CONTRACT_ID from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = ?", cc.getID());
		return new DTOCode(id, queryString("select CODE from CONTRACT where CONTRACT_ID = ?", id),
				queryString("select DESCRIPTION from CONTRACT where CONTRACT_ID = ?", id));
	}
}
