package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.dal.garment.MappedPD;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * The price lists of the customers (table PRICELISTPERCUSTOMER): per customer and price type the
 * general price lists (GENERALPRICELIST_ID) in order of PRIORITY, each valid from DATEACTIVE until
 * DATEINACTIVE. The row without general price list is the customer's own (customer-specific) list;
 * a row with CONTRACT_ID comes from a contract's price list. Internal price lists are not kept apart.
 */
@Repository
public class PDPriceListPerCustomer extends MappedPD<PriceListPerCustomer> implements IPDPriceListPerCustomer {

	/**
	 * Both ends are inclusive and a null date leaves that side open. It takes two parameters,
	 * normally the same day twice. For example, DATEACTIVE 1 March and DATEINACTIVE 31 March are
	 * active on both 1 and 31 March.
	 */
	private static final String ACTIVE_ON = " and (DATEACTIVE is null or DATEACTIVE <= ?) and (DATEINACTIVE is null or DATEINACTIVE >= ?)";

	public PDPriceListPerCustomer() {
		super(PriceListPerCustomer.class, "PRICELISTPERCUSTOMER");
	}

	private static Date today() {
		return new Date(System.currentTimeMillis());
	}

	private static Date sqlDate(java.util.Date d) {
		return d == null ? null : new Date(d.getTime());
	}

	private static Long idOf(obvatia.bl.PersistentObject po) {
		// A missing object or an id of 0 or less is written as null, not 0, so the column stays
		// empty.
		return po == null || po.getID() <= 0 ? null : po.getID();
	}

	private static Date date(long millis) {
		// A value of 0 or less gives null, which clears the date column it is written to.
		return millis <= 0 ? null : new Date(millis);
	}

	private ArrayList<PriceListPerCustomer> list(String where, Object... params) throws ServerArchipelException {
		// The order fixes the row picked by get(0): lowest priority first, and the id breaks ties
		// between equal priorities.
		return query(getSelect() + " where " + where + " order by PRICETYPE, PRIORITY, PRICELISTPERCUSTOMER_ID", params);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria aSelectionCriteria, boolean isInternal) throws ServerArchipelException {
		return getCollection(aSelectionCriteria);
	}

	@Override
	public boolean existsCustomerSpecificPrice(long customerId, int priceType) throws ServerArchipelException {
		return existsCustomerSpecificPriceListPerCustomerForType(customerId, priceType);
	}

	/** The master account's new price list is given to its daughter customers that inherit price lists. */
	@Override
	public void addPriceListOfMA(ABSResourceBundle bundle, ScheduledProcessLogFile logFile, ProxyCallbackProgressListener progressListener,
			PriceListPerCustomer pLPerCustomer) throws ServerArchipelException {
		for (long daughter : daughters(pLPerCustomer.getCustomer().getID())) {
			// The check ignores the price type. With no general price list (id 0), it matches the
			// daughter's own list, so a daughter with any own list gets no copy.
			if (!customerHasPriceList(new Customer(daughter), id(pLPerCustomer))) {
				// The copy has no id and no customer, so create inserts a new row for the
				// daughter. The priority is kept as the master's.
				PriceListPerCustomer copy = copy(pLPerCustomer);
				copy.setCustomer(new Customer(daughter));
				create(copy);
			}
		}
	}

	/** The master account's price list is taken from its daughter customers that inherit price lists. */
	@Override
	public void deletePriceListOfMA(ABSResourceBundle bundle, ScheduledProcessLogFile logFile, ProxyCallbackProgressListener progressListener,
			PriceListPerCustomer pLPerCustomer) throws ServerArchipelException {
		for (long daughter : daughters(pLPerCustomer.getCustomer().getID())) {
			// The parameters are the daughter, the type, then the general list id twice for
			// sameList. Id 0 deletes the daughter's own rows of that type.
			execute("delete from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? and " + sameList(pLPerCustomer), daughter,
					pLPerCustomer.getPriceType(), id(pLPerCustomer), id(pLPerCustomer));
		}
	}

	/** The daughter customers' copies of the master account's old price list become the new one. */
	@Override
	public void updatePriceListOfMA(ABSResourceBundle bundle, ScheduledProcessLogFile logFile, ProxyCallbackProgressListener progressListener,
			PriceListPerCustomer pLPerCustomerOld, PriceListPerCustomer pLPerCustomerNew) throws ServerArchipelException {
		for (long daughter : daughters(pLPerCustomerOld.getCustomer().getID())) {
			// Rows are found by the old general list. A new row without one writes
			// GENERALPRICELIST_ID null through idOf.
			execute("update PRICELISTPERCUSTOMER set GENERALPRICELIST_ID = ?, PRIORITY = ?, DATEACTIVE = ?, DATEINACTIVE = ? where CUSTOMER_ID = ?"
					+ " and PRICETYPE = ? and " + sameList(pLPerCustomerOld), idOf(pLPerCustomerNew.getGeneralPriceList()), pLPerCustomerNew.getPriority(),
					sqlDate(pLPerCustomerNew.getDateActive()), sqlDate(pLPerCustomerNew.getDateInactive()), daughter, pLPerCustomerOld.getPriceType(),
					id(pLPerCustomerOld), id(pLPerCustomerOld));
		}
	}

	private static long id(PriceListPerCustomer plpc) {
		// 0 stands for the customer's own list, which sameList matches as a null
		// GENERALPRICELIST_ID.
		return plpc.getGeneralPriceList() == null ? 0 : plpc.getGeneralPriceList().getID();
	}

	private static String sameList(PriceListPerCustomer plpc) {
		// The argument is not used; callers bind the id twice. Because "and" binds tighter than
		// "or", id 7 matches only 7, while id 0 also matches null.
		return "(GENERALPRICELIST_ID = ? or GENERALPRICELIST_ID is null and ? <= 0)";
	}

	private static PriceListPerCustomer copy(PriceListPerCustomer plpc) {
		PriceListPerCustomer copy = new PriceListPerCustomer();
		copy.setPriceType(plpc.getPriceType());
		copy.setPriority(plpc.getPriority());
		copy.setGeneralPriceList(plpc.getGeneralPriceList());
		copy.setDateActive(plpc.getDateActive());
		copy.setDateInactive(plpc.getDateInactive());
		copy.setContract(plpc.getContract());
		return copy;
	}

	private static ArrayList<Long> daughters(long masterID) throws ServerArchipelException {
		// Only daughters flagged 'Y' get the master's changes; other daughters keep their own
		// price lists.
		return queryIDs("select CUSTOMER_ID from CUSTOMER where MASTERACCOUNT_ID = ? and MASTERACCOUNTINHERITPRICELIST = 'Y'", masterID);
	}

	/** Whether the product has a price in the general price list given to the customer (through the contract customer, when given). */
	@Override
	public boolean isProductDefinedInPriceListPerCustomer(long productId, long priceListId, long customerId, long contractCustomerId) throws ServerArchipelException {
		// Only rows whose general list holds a GENERALRENTPRICE for the product count. The
		// customer's own list never joins.
		return queryLong("select count(*) from PRICELISTPERCUSTOMER P join GENERALRENTPRICE G on G.GENERALPRICELIST_ID = P.GENERALPRICELIST_ID"
				+ " where P.GENERALPRICELIST_ID = ? and P.CUSTOMER_ID = ? and G.PRODUCT_ID = ?", priceListId, customerId, productId) > 0;
	}

	@Override
	public void updatePriceListPerCustomerForContractPriceListStartDate(long priceListId, Date startDate) throws ServerArchipelException {
		// This touches every customer's contract rows of the list; rows without a contract keep
		// their start date.
		execute("update PRICELISTPERCUSTOMER set DATEACTIVE = ? where GENERALPRICELIST_ID = ? and CONTRACT_ID is not null", startDate, priceListId);
	}

	/** The contract price lists of the customers (the rows with a contract) that the criteria select. */
	@Override
	public ArrayList getPriceListsPerContractCustomer(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PriceListPerCustomer> al = new ArrayList<>();
		// The criteria are applied first, then the rows without a contract are dropped in memory.
		for (PriceListPerCustomer plpc : getCollection(sc)) {
			if (plpc.getContract() != null) {
				al.add(plpc);
			}
		}
		return al;
	}

	@Override
	public boolean existsCustAndPriceTypeAndPriorityCombination(long customerId, int priceType, int priority) throws ServerArchipelException {
		return queryLong("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? and PRIORITY = ?", customerId, priceType, priority) > 0;
	}

	@Override
	public boolean existsCustAndPriceTypeAndPriceListCodeCombination(long customerId, int priceType, long priceListCode) throws ServerArchipelException {
		return queryLong("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? and GENERALPRICELIST_ID = ?", customerId, priceType,
				priceListCode) > 0;
	}

	/** The lowest priority from 1 up that the customer's price lists of the type do not use. */
	@Override
	public int getFirstPriorityNotUsed(long customerId, int priceType, boolean internal) throws ServerArchipelException {
		int priority = 1;
		// This runs one query per priority tried. With 1, 2 and 4 in use it returns 3.
		while (existsCustAndPriceTypeAndPriorityCombination(customerId, priceType, priority)) {
			priority++;
		}
		return priority;
	}

	@Override
	public PriceListPerCustomer getPriceListPerCustomer(long customerId, int priceTypeId, long priceListId, Date currentDate) throws ServerArchipelException {
		// A priceListId of 0 or less finds the customer's own list. Of the rows active on the
		// date, the lowest priority wins; null when there is none.
		List<PriceListPerCustomer> al = list("CUSTOMER_ID = ? and PRICETYPE = ? and (GENERALPRICELIST_ID = ? or GENERALPRICELIST_ID is null and ? <= 0)" + ACTIVE_ON,
				customerId, priceTypeId, priceListId, priceListId, currentDate, currentDate);
		return al.isEmpty() ? null : al.get(0);
	}

	/**
	 * Sets the price index and the price update lock date of the price list per customer (as the price
	 * update calls it: id, new price index code, new lock date).
	 */
	@Override
	public void updatePriceListPerCustomer(long priceListId, String okStatus, Date endDate) throws ServerArchipelException {
		// okStatus is written as the price index code.
		execute("update PRICELISTPERCUSTOMER set PRICEINDEXCODE = ?, PRICEUPDATELOCKDATE = ? where PRICELISTPERCUSTOMER_ID = ?", okStatus, endDate, priceListId);
	}

	@Override
	public void disconnectPriceListFromContract(long priceListId, int priceTypeId) throws ServerArchipelException {
		// This applies to all customers holding the list with that type, not to one customer.
		execute("update PRICELISTPERCUSTOMER set CONTRACT_ID = null where GENERALPRICELIST_ID = ? and PRICETYPE = ?", priceListId, priceTypeId);
	}

	@Override
	public boolean isPriceListInUseByCustomers(long priceListId, int priceType) throws ServerArchipelException {
		return queryLong("select count(*) from PRICELISTPERCUSTOMER where GENERALPRICELIST_ID = ? and PRICETYPE = ?", priceListId, priceType) > 0;
	}

	/** Gives the customer the general price list (code) of the contract, at the first free priority of its price type. */
	@Override
	public void addPriceListPerCustomer(Customer customer, long currentPriceListId, long contractId, long code) throws ServerArchipelException {
		// The price type is read from the general price list itself, so the new row files under
		// it.
		int priceType = (int) queryLong("select PRICETYPE from GENERALPRICELIST where GENERALPRICELIST_ID = ?", code);
		PriceListPerCustomer plpc = new PriceListPerCustomer();
		plpc.setCustomer(customer);
		plpc.setPriceType(priceType);
		plpc.setGeneralPriceList(new GeneralRentPrice(code));
		plpc.setPriority(getFirstPriorityNotUsed(customer.getID(), priceType, false));
		// A contract id of 0 or less leaves the row unattached to a contract.
		plpc.setContract(contractId > 0 ? new Contract(contractId) : null);
		plpc.setDateActive(today());
		create(plpc);
	}

	/** Ends the customer's price lists today (EasyCare customers). */
	@Override
	public void inactivateAllPlcsEasyCare(long customerId) throws ServerArchipelException {
		// Rows already ending today or earlier keep their date; open rows and rows ending later
		// end today.
		execute("update PRICELISTPERCUSTOMER set DATEINACTIVE = ? where CUSTOMER_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > ?)", today(), customerId, today());
	}

	/** The customer's first general price list (priority 1) becomes the default one. */
	@Override
	public void changeDefaultGeneralPriceList(long customerId, long defaultPriceListId) throws ServerArchipelException {
		// The customer's own list (null general list) is never replaced, even at priority 1.
		execute("update PRICELISTPERCUSTOMER set GENERALPRICELIST_ID = ? where CUSTOMER_ID = ? and PRIORITY = 1 and GENERALPRICELIST_ID is not null",
				defaultPriceListId, customerId);
	}

	@Override
	public boolean customerHasPriceList(Customer customer, long priceListId) throws ServerArchipelException {
		// This holds across all price types. An id of 0 or less checks for any own list.
		return queryLong("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and (GENERALPRICELIST_ID = ? or GENERALPRICELIST_ID is null and ? <= 0)",
				customer.getID(), priceListId, priceListId) > 0;
	}

	/** The customer's rows of the price list get the customer's active and inactive dates. */
	@Override
	public void updatePriceListPerCustomerWithDates(Customer customer, long defaultPriceListId) throws ServerArchipelException {
		// Null customer dates clear the columns. Only rows of that general price list change.
		execute("update PRICELISTPERCUSTOMER set DATEACTIVE = ?, DATEINACTIVE = ? where CUSTOMER_ID = ? and GENERALPRICELIST_ID = ?", sqlDate(customer.getDateActive()),
				sqlDate(customer.getDateInactive()), customer.getID(), defaultPriceListId);
	}

	/** Price ratification is not kept in this schema: no prices wait for it. */
	@Override
	public List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long customerId, int priceTypeId, long plcId) throws ServerArchipelException {
		// Each call returns a new, empty, modifiable list.
		return new ArrayList<>();
	}

	/** Price ratification is not kept in this schema: nothing to confirm. */
	@Override
	public void confirmRatification(List<DTOPriceRatification> dTOPriceRatificationV) throws ServerArchipelException {
	}

	/** Price ratification is not kept in this schema: nothing to delete. */
	@Override
	public void deleteForRatification(List<DTOPriceRatification> dTOPriceRatificationV) throws ServerArchipelException {
	}

	@Override
	public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract contract, ContractPriceList cPriceList,
			ContractCustomer customer) throws ServerArchipelException {
		return getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(contract, cPriceList, customer, false);
	}

	/** The customer's rows of the contract's price list. */
	@Override
	public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract contract, ContractPriceList cPriceList,
			ContractCustomer customer, boolean isInternal) throws ServerArchipelException {
		// Rows are matched on contract, customer and the contract price list's type; the general
		// price list is not compared.
		return list("CONTRACT_ID = ? and CUSTOMER_ID = ? and PRICETYPE = ?", contract.getID(), customer.getCustomer().getID(), cPriceList.getPriceType());
	}

	/** The contract's row of the customer runs until the row's (new) end date. */
	@Override
	public void updatePriceListsPerCustomersForExtendedContract(PriceListPerCustomer plPerCustomer, long customerId) throws ServerArchipelException {
		// CUSTOMER_ID guards that the row is the customer's. A null contract clears CONTRACT_ID.
		execute("update PRICELISTPERCUSTOMER set DATEINACTIVE = ?, CONTRACT_ID = ? where PRICELISTPERCUSTOMER_ID = ? and CUSTOMER_ID = ?",
				sqlDate(plPerCustomer.getDateInactive()), idOf(plPerCustomer.getContract()), plPerCustomer.getID(), customerId);
	}

	@Override
	public void updatePriceListsPerCustomersForTerminatedContract(PriceListPerCustomer plPerCustomer, long customerId) throws ServerArchipelException {
		execute("update PRICELISTPERCUSTOMER set DATEINACTIVE = ? where PRICELISTPERCUSTOMER_ID = ? and CUSTOMER_ID = ?", sqlDate(plPerCustomer.getDateInactive()),
				plPerCustomer.getID(), customerId);
	}

	/** The lowest priority of the customer's lists of the type from the given one up; the given one when there is none. */
	@Override
	public short getMinPriorityForCustomerAndPriceType(long customerId, short priceTypeId, short priority) throws ServerArchipelException {
		ArrayList<Long> al = queryIDs("select min(PRIORITY) from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? and PRIORITY >= ?", customerId,
				priceTypeId, priority);
		// A missing or 0 minimum means none matched. For example, with priorities 1, 3 and 5,
		// given 2 gives 3 and given 6 gives 6.
		return al.isEmpty() || al.get(0) == 0 ? priority : al.get(0).shortValue();
	}

	/**
	 * The customer leaves the contract: its rows of the contract price list's general price list are
	 * removed (as ProcessEndCustomerContract calls it: list, customer id, end date).
	 */
	@Override
	public void removePriceListPerCustomerForCPLAndCustomer(ContractPriceList contractPriceList, long priceListId, long customerId) throws ServerArchipelException {
		// Here priceListId fills CUSTOMER_ID. The contract price list id is bound twice: once for
		// the subquery, once for the guard.
		execute("delete from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and " + OF_CPL, priceListId, contractPriceList.getID(), contractPriceList.getID());
	}

	/**
	 * The customer's participation in the contract ends: its rows of the contract price list end on the
	 * date (as ProcessEndCustomerContract calls it: list, customer id, end date in milliseconds).
	 */
	@Override
	public void updatePriceListPerCustomerForCPLAndCustomer(ContractPriceList contractPriceList, long priceListId, long customerId) throws ServerArchipelException {
		// The customerId argument carries the end date in milliseconds, and 0 or less clears
		// DATEINACTIVE. The priceListId argument fills CUSTOMER_ID.
		execute("update PRICELISTPERCUSTOMER set DATEINACTIVE = ? where CUSTOMER_ID = ? and " + OF_CPL, date(customerId), priceListId,
				contractPriceList.getID(), contractPriceList.getID());
	}

	/** The rows of a contract price list: its contract's, of its price type and general price list. */
	private static final String OF_CPL = "(CONTRACT_ID, PRICETYPE, GENERALPRICELIST_ID) in (select CONTRACT_ID, PRICETYPE, GENERALPRICELIST_ID"
			+ " from CONTRACTPRICELIST where CONTRACTPRICELIST_ID = ?) and ? > 0";

	@Override
	public ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException {
		ArrayList<Integer> al = new ArrayList<>();
		// The types are taken from the general price lists, not from customers' rows, so unused
		// types are included.
		for (long t : queryIDs("select distinct PRICETYPE from GENERALPRICELIST where PRICETYPE is not null order by PRICETYPE")) {
			al.add((int) t);
		}
		return al;
	}

	/** The price lists the customer has from the contract (as CustomerMgr calls it: contract id, customer id). */
	@Override
	public ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable(long plpcId, long priceListCode) throws ServerArchipelException {
		// plpcId is matched as the contract and priceListCode as the customer.
		return list("CONTRACT_ID = ? and CUSTOMER_ID = ?", plpcId, priceListCode);
	}

	/** The price list per customer ends on the date (as CustomerMgr calls it: id, end date in milliseconds). */
	@Override
	public void updatePriceListsPerCustomersEndDate(long plpcId, long code) throws ServerArchipelException {
		// code is the end date in milliseconds; 0 or less clears DATEINACTIVE.
		execute("update PRICELISTPERCUSTOMER set DATEINACTIVE = ? where PRICELISTPERCUSTOMER_ID = ?", date(code), plpcId);
	}

	/** The price list per customer (or, with plcId, the customer's lists of that general price list). */
	@Override
	public ArrayList<PriceListPerCustomer> getPriceListPerCustomerForProcessing(long plpcId, long plcId) throws ServerArchipelException {
		// "and" binds tighter than "or". A plcId of 0 or less returns only the row with id plpcId.
		return list("(PRICELISTPERCUSTOMER_ID = ? or GENERALPRICELIST_ID = ? and ? > 0)", plpcId, plcId, plcId);
	}

	@Override
	public boolean existsCustAndPriceType(long customerId, int typeId) throws ServerArchipelException {
		return queryLong("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ?", customerId, typeId) > 0;
	}

	/** The first priority from the given one up (at most cont steps) that the customer's lists of the type do not use. */
	@Override
	public short getAvailablePriorityForCustomerAndPriceType(long customerId, short priceTypeId, short priority, int cont) throws ServerArchipelException {
		short p = priority;
		// A cont of 0 or less means no bound. Otherwise the search stops after cont steps even if
		// that priority is used. For example, start 3, cont 2, with 3 to 5 used, gives 5.
		for (int i = 0; (cont <= 0 || i < cont) && existsCustAndPriceTypeAndPriorityCombination(customerId, priceTypeId, p); i++) {
			p++;
		}
		return p;
	}

	/** Whether the user group may see the customer: it has a business unit of the customer's default business unit. */
	@Override
	public boolean hasAccessForUserGroup(long userGroupId, long customerID) throws ServerArchipelException {
		// Only the customer's default business unit is compared; other units of the customer give
		// no access.
		return queryLong("select count(*) from BUSINESSUNITSPERUSERGROUP B join CUSTOMER C on C.DEFAULTBUSINESSUNIT_ID = B.BUSINESSUNIT_ID"
				+ " where B.USERGROUP_ID = ? and C.CUSTOMER_ID = ?", userGroupId, customerID) > 0;
	}

	/** Whether the customer has its own list for insurance prices (price type 11). */
	@Override
	public boolean existsCustomerSpecificInsurancePriceList(long customerID) throws ServerArchipelException {
		// Insurance prices use price type 11.
		return existsCustomerSpecificPriceListPerCustomerForType(customerID, 11);
	}

	@Override
	public void removePriceListPerCustomerForContractCustomer(GeneralPriceList generalPriceList, long customerId) throws ServerArchipelException {
		// Only contract rows go; the customer's non-contract rows of the same list stay.
		execute("delete from PRICELISTPERCUSTOMER where GENERALPRICELIST_ID = ? and CUSTOMER_ID = ? and CONTRACT_ID is not null", generalPriceList.getID(),
				customerId);
	}

	@Override
	public boolean existsCustomerSpecificPriceListPerCustomerForType(long customerId, int priceType) throws ServerArchipelException {
		// A null GENERALPRICELIST_ID marks the customer's own list.
		return queryLong("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? and GENERALPRICELIST_ID is null", customerId,
				priceType) > 0;
	}

	/** The priority of the customer's own list of the type active on the date; 0 when there is none. */
	@Override
	public int getPriorityForActiveCustomerSpecificList(long customerId, int priceType, Date currentDate) throws ServerArchipelException {
		return (int) queryLong("select PRIORITY from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? and GENERALPRICELIST_ID is null" + ACTIVE_ON,
				customerId, priceType, currentDate, currentDate);
	}

	/** The price index the customer's own list of the type follows; null when there is none. */
	@Override
	public String getPriceIndexCodeForCustomerAndPriceType(long customerId, int priceTypeId) throws ServerArchipelException {
		// If several own lists exist, the lowest priority comes first.
		return queryString("select PRICEINDEXCODE from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? and GENERALPRICELIST_ID is null"
				+ " order by PRIORITY", customerId, priceTypeId);
	}
}
