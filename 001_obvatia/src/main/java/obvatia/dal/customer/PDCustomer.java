/*
 * Stores customers in CUSTOMER through MappedPD, with three properties renamed to their columns.
 * It answers the customer screens' lookups, range searches and single-column reads and updates on
 * CUSTOMER and on related tables such as CUSTOMERACTIVITIES, CUSTOMERDELIVERYDAY and
 * CUSTOMERBILLINGINFO. The min and max customer searches share one path: a builder (ofUnit,
 * invoicedOrDefaultWithoutActivities or a fixed condition) returns a SQL condition and appends its
 * parameters to a shared list in placeholder order. Fixed " and ..." pieces are then concatenated,
 * and firstByNumber walks the matching ids in customer-number order. The create and store hooks
 * write the CUSTOMERGENERAL row, default the debtor and pass billing info to
 * pdCustomerBillingInfo, while rows of other tables a customer points to are read through the
 * nested Of mapper.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.LinkContactExtraCustomers;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTONumber;
import obvatia.dto.DTONumber2;
import obvatia.dto.customer.DTOCustomerInfo;
import obvatia.dto.delivery.DTORoute;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.dto.ra.CustomerDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Arrays;
import java.util.Map;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

import obvatia.dal.garment.MappedPD;

/**
 * Persistence of the customers (table CUSTOMER with its delivery days in CUSTOMERDELIVERYDAY). The dynamic
 * table queries of the customer screens are built by {@link CustomerPDHelper} on top of this delegate's
 * where-clause and binding helpers.
 */
@Repository
public class PDCustomer extends MappedPD<Customer> implements IPDCustomer {

	/**
	 * Handles CUSTOMERBILLINGINFO rows for the create and store hooks and for loadCustInfoForCCT.
	 */
	private IPDCustomerBillingInfo pdCustomerBillingInfo;

	public PDCustomer() {
		// The extra arguments pair a property with its column (property=COLUMN), so number maps to
		// CUSTOMERNUMBER and the two business unit references map to their DEFAULT... columns.
		super(Customer.class, "CUSTOMER", "number=CUSTOMERNUMBER", "defaultBU=DEFAULTBUSINESSUNIT_ID", "defaultInvoiceBU=DEFAULTINVOICEBUSINESSUNIT_ID");
	}

	/** A new customer gets its general block (CUSTOMERGENERAL under the customer's id), which the invoices read, and its billing info. */
	@Override
	protected void actionsAfterCreatePO(Customer customer) throws ServerArchipelException {
		// A customer without a general block still gets its row, with both flags set to 'N'.
		obvatia.bl.customer.CustomerGeneral general = customer.getCustomerGeneral();
		// The row takes the customer's id as its key, so it needs the customer row's id to exist
		// already; the session user and the current time are stamped on it.
		execute("insert into CUSTOMERGENERAL (CUSTOMERGENERAL_ID, NONGARMENTCHARGELOSSCHARGE, NONGARMENTCHARGERESIDUALVALUE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?)", customer.getID(), general != null && general.isNonGarmentChargeLossCharge() ? "Y" : "N",
				general != null && general.isNonGarmentChargeResidualValue() ? "Y" : "N", getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()));
		// a debtor entered by its number (the new customer's own number, as CustomerMgr.addCustomer keeps it) or none:
		// the customer of that number, the customer itself
		if (customer.getDebtor() == null || customer.getDebtor().getID() <= 0) {
			// min(CUSTOMER_ID) picks the lowest id when several customers share the number. A
			// number no customer has leaves DEBTOR_ID null, because min over no rows is null.
			execute("update CUSTOMER set DEBTOR_ID = (select min(CUSTOMER_ID) from CUSTOMER where CUSTOMERNUMBER = ?) where CUSTOMER_ID = ?",
					customer.getDebtor() == null ? customer.getNumber() : customer.getDebtor().getNumber(), customer.getID());
		}
		// the billing info entered with the customer, kept under the customer's id
		if (customer.getCustomerBillingInfo() != null) {
			// The id is set before create so that the billing row is keyed by the customer's id,
			// which actionsAfterStorePO checks later.
			customer.getCustomerBillingInfo().setID(customer.getID());
			pdCustomerBillingInfo.create(customer.getCustomerBillingInfo());
		}
	}

	/** The customer's billing info (payment terms, pay-by customer...) is stored with the customer. */
	@Override
	protected void actionsAfterStorePO(Customer customer) throws ServerArchipelException {
		// Only billing info keyed by this customer's id is stored; info carrying any other id is
		// not written here.
		if (customer.getCustomerBillingInfo() != null && customer.getCustomerBillingInfo().getID() == customer.getID()) {
			pdCustomerBillingInfo.storeInfo(customer.getCustomerBillingInfo());
		}
	}

	/** Reads a business object of another table that a customer refers to. */
	private static class Of<X extends PersistentObject> extends MappedPD<X> {

		/**
		 * With no arguments the table is the class's simple name in upper case (Language reads
		 * LANGUAGE). Otherwise the first argument is the table and the rest are renames. Math.min
		 * keeps copyOfRange at (0, 0) when there are no arguments, which gives an empty rename
		 * list.
		 */
		Of(Class<X> poClass, String... tableAndRenames) {
			super(poClass, tableAndRenames.length == 0 ? poClass.getSimpleName().toUpperCase() : tableAndRenames[0],
					Arrays.copyOfRange(tableAndRenames, Math.min(1, tableAndRenames.length), tableAndRenames.length));
		}

		/**
		 * The where tail, with its placeholders, follows the mapper's own select.
		 */
		X one(String where, Object... params) throws ServerArchipelException {
			return queryOne(getSelect() + where, params);
		}

		/**
		 * As one, for every matching row.
		 */
		ArrayList<X> all(String where, Object... params) throws ServerArchipelException {
			return super.query(getSelect() + where, params);
		}
	}

	/**
	 * A null value stays null. Otherwise the first ten characters are parsed as yyyy-mm-dd, so a
	 * timestamp text keeps only its date, and a shorter text throws
	 * StringIndexOutOfBoundsException.
	 */
	private static Date queryDate(String sql, Object... params) throws ServerArchipelException {
		String date = queryString(sql, params);
		return date == null ? null : Date.valueOf(date.substring(0, 10));
	}

	/**
	 * Only id, number and name are copied into each info object, in the list's order.
	 */
	private static List<DTOCustomerInfo> toInfo(List<Customer> customers) {
		List<DTOCustomerInfo> list = new ArrayList<>();
		for (Customer c : customers) {
			DTOCustomerInfo d = new DTOCustomerInfo();
			d.setId(c.getID());
			d.setNumber(c.getNumber());
			d.setName(c.getName());
			list.add(d);
		}
		return list;
	}

	/**
	 * A placeholder tail comparing a unit column with one business unit id.
	 */
	private static final String UNIT = " = ?";
	/**
	 * A tail matching any business unit of a user group; the group's id is bound instead of a unit
	 * id.
	 */
	private static final String UNIT_OF_USERGROUP = " in (select BUSINESSUNIT_ID from BUSINESSUNITSPERUSERGROUP where USERGROUP_ID = ?)";
	/**
	 * Counts a null ACTIVE as active. It starts with " and ", so it is appended after a complete
	 * condition.
	 */
	private static final String ONLY_ACTIVE = " and NVL(ACTIVE, 'Y') = 'Y'";

	/**
	 * The condition on CUSTOMER that the business unit (the unit's id with UNIT, the user group's id with
	 * UNIT_OF_USERGROUP) processes the customer (an activity's processing unit), invoices it (its default invoice unit
	 * or an activity's invoicing unit) or is its default unit, as far as each is asked; none asked or no id: any
	 * customer. Adds its parameters.
	 */
	private static String ofUnit(List<Object> params, boolean processed, boolean invoiced, boolean defaultBU, String unit, long id) {
		// Each part that is asked for appends " or ..." and its ids in the order of its
		// placeholders: processing adds one id, invoicing adds two (default invoice unit and
		// activity invoice unit), and the default unit adds one.
		StringBuilder sql = new StringBuilder();
		if (id > 0 && processed) {
			sql.append(" or CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMERACTIVITIES where PROCESSBUSINESSUNIT_ID" + unit + ")");
			params.add(id);
		}
		if (id > 0 && invoiced) {
			sql.append(" or DEFAULTINVOICEBUSINESSUNIT_ID" + unit + " or CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMERACTIVITIES where INVOICEBUSINESSUNIT_ID" + unit + ")");
			params.add(id);
			params.add(id);
		}
		if (id > 0 && defaultBU) {
			sql.append(" or DEFAULTBUSINESSUNIT_ID" + unit);
			params.add(id);
		}
		// substring(4) cuts the leading " or ". For example, processed and defaultBU with id 7
		// give "(CUSTOMER_ID in (... PROCESSBUSINESSUNIT_ID = ?) or DEFAULTBUSINESSUNIT_ID = ?)"
		// with parameters 7, 7. Nothing asked, or an id of 0 or less, gives "1 = 1" and no
		// parameters.
		return sql.length() == 0 ? "1 = 1" : "(" + sql.substring(4) + ")";
	}

	/** Whether the customer meets the condition (of ofUnit) with its parameters. */
	private static boolean customerIs(long customerId, String condition, List<Object> params) throws ServerArchipelException {
		// The customer id's placeholder comes before the condition's placeholders, so the id goes
		// to the front of the list; the caller's list is changed.
		params.add(0, customerId);
		// The count is zero or one row, because the customer id is a key.
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and " + condition, params.toArray()) > 0;
	}

	/**
	 * The customer with the lowest (min) or highest number of those meeting the condition with its parameters and, when
	 * given, the criteria; null when none.
	 */
	private Customer firstByNumber(boolean min, SelectionCriteria sc, String condition, List<Object> params) throws ServerArchipelException {
		// With criteria, the whole criteria collection is loaded first and only its ids are kept.
		// contains scans that list, so the cost grows with both the collection and the number of
		// matches.
		List<Long> allowed = sc == null ? null : getCollection(sc).stream().map(Customer::getID).collect(Collectors.toList());
		// Numbers are sorted ascending for min and descending otherwise. The first id the criteria
		// allow is reloaded as the full customer and returned, so the remaining ids are never
		// read.
		for (long id : queryIDs("select CUSTOMER_ID from CUSTOMER where " + condition + " order by CUSTOMERNUMBER" + (min ? "" : " desc"), params.toArray())) {
			if (allowed == null || allowed.contains(id)) {
				return queryOne(getSelect() + " where CUSTOMER_ID = ?", id);
			}
		}
		return null;
	}

	/** As firstByNumber over the customers of the business unit (see ofUnit), only active ones if asked, with the criteria. */
	private Customer firstOfUnit(boolean min, boolean processed, boolean invoiced, long businessUnitId, boolean defaultBU, boolean onlyActive,
			SelectionCriteria sc, List<?> allowedGarmentInsurances) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		// The unit condition is parenthesised (or is "1 = 1"), so ONLY_ACTIVE can follow it
		// directly.
		String condition = ofUnit(params, processed, invoiced, defaultBU, UNIT, businessUnitId) + (onlyActive ? ONLY_ACTIVE : "");
		if (allowedGarmentInsurances != null && !allowedGarmentInsurances.isEmpty()) {
			// Adds one placeholder per insurance, after the unit condition's parameters so the
			// order stays right; two insurances give "in (?, ?)".
			condition += " and GARMENTINSURANCE in (" + String.join(", ", java.util.Collections.nCopies(allowedGarmentInsurances.size(), "?")) + ")";
			params.addAll(allowedGarmentInsurances);
		}
		return firstByNumber(min, sc, condition, params);
	}

	/**
	 * As firstByNumber over the customers invoiced by the business unit (their default invoice unit or an activity's
	 * invoicing unit) at the invoice frequency (0 or less: any), of the plant (0 or less: any), only active ones if asked.
	 */
	private Customer firstInvoiced(boolean min, long invBusinessUnitId, long invoiceFrequencyId, long plantId, boolean onlyActive) throws ServerArchipelException {
		// Parameters are bound in placeholder order: invoice unit, frequency twice, invoice unit,
		// frequency twice, plant twice. In SQL "and" binds before "or", so a customer matches
		// either by its default invoice unit at the frequency or by an activity the unit invoices
		// at the frequency. A frequency or plant of 0 or less drops that test.
		return firstByNumber(min, null, "(DEFAULTINVOICEBUSINESSUNIT_ID = ? and (? <= 0 or INVOICEFREQUENCY_ID = ?) or CUSTOMER_ID in (select CUSTOMER_ID from"
				+ " CUSTOMERACTIVITIES where INVOICEBUSINESSUNIT_ID = ? and (? <= 0 or INVOICEFREQUENCY_ID = ?))) and (? <= 0 or DEFAULTBUSINESSUNIT_ID in"
				+ " (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?))"
				+ (onlyActive ? ONLY_ACTIVE : ""), new ArrayList<>(Arrays.asList(invBusinessUnitId, invoiceFrequencyId, invoiceFrequencyId, invBusinessUnitId,
						invoiceFrequencyId, invoiceFrequencyId, plantId, plantId)));
	}

	/** Customers whose debtor gets consolidated invoices (as the filter consolidatedinvoice of CustomerPDHelper). */
	private static final String CONSOLIDATED = " and DEBTOR_ID in (select CUSTOMER_ID from CUSTOMERBILLINGINFO where CONSOLIDATEDINVOICE = 'Y')";
	/** Customers in no cluster (as the filter cluster_id of CustomerPDHelper for customers without any cluster). */
	private static final String NO_CLUSTER = " and not exists (select 1 from CUSTOMERSPERCLUSTER CPC where CPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID)";

	/**
	 * The condition (as the filter BUSSINESSUNIT_ID_AndNotCA of CustomerPDHelper) that an activity of the customer is
	 * invoiced by the business unit at the invoice frequency, or that the customer has no activities and the unit as
	 * default at that frequency (0 or less: any). Adds its parameters.
	 */
	private static String invoicedOrDefaultWithoutActivities(List<Object> params, long businessUnitId, long invoiceFrequencyId) {
		// Adds six parameters in the order of the placeholders below: unit, frequency twice, unit,
		// frequency twice.
		params.addAll(Arrays.asList(businessUnitId, invoiceFrequencyId, invoiceFrequencyId, businessUnitId, invoiceFrequencyId, invoiceFrequencyId));
		// The first branch covers only customers with no activity row at all; the second covers
		// any customer with an activity the unit invoices at the frequency.
		return "((DEFAULTBUSINESSUNIT_ID = ? and (? <= 0 or INVOICEFREQUENCY_ID = ?) and not exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID"
				+ " = CUSTOMER.CUSTOMER_ID)) or CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMERACTIVITIES where INVOICEBUSINESSUNIT_ID = ? and (? <= 0 or"
				+ " INVOICEFREQUENCY_ID = ?)))";
	}

	/**
	 * As firstInvoiced (or, with invBUOrNotCA, over invoicedOrDefaultWithoutActivities) over the customers whose debtor gets
	 * consolidated invoices, only those in no cluster if asked.
	 */
	private Customer firstConsolidated(boolean min, long invBusinessUnitId, long invoiceFrequencyId, boolean noCluster, boolean invBUOrNotCA) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		// invoicedOrDefaultWithoutActivities adds its own parameters. The fixed condition
		// (firstInvoiced's, without the plant test) gets its six below.
		String condition = invBUOrNotCA ? invoicedOrDefaultWithoutActivities(params, invBusinessUnitId, invoiceFrequencyId)
				: "(DEFAULTINVOICEBUSINESSUNIT_ID = ? and (? <= 0 or INVOICEFREQUENCY_ID = ?) or CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMERACTIVITIES"
						+ " where INVOICEBUSINESSUNIT_ID = ? and (? <= 0 or INVOICEFREQUENCY_ID = ?)))";
		// Only the fixed condition's parameters are added here; adding them for invBUOrNotCA as
		// well would bind the builder's six twice.
		if (!invBUOrNotCA) {
			params.addAll(Arrays.asList(invBusinessUnitId, invoiceFrequencyId, invoiceFrequencyId, invBusinessUnitId, invoiceFrequencyId, invoiceFrequencyId));
		}
		// CONSOLIDATED and NO_CLUSTER carry no placeholders, so the parameter list is already
		// complete.
		return firstByNumber(min, null, condition + CONSOLIDATED + (noCluster ? NO_CLUSTER : ""), params);
	}

	/** Whether an activity of the customer is processed by the business unit. */
	@Override
	public boolean isCustomerProcessedByBusinessUnit(long customerId, long businessUnitId) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		// Only processing units count. A unit id of 0 or less turns the condition into "1 = 1", so
		// any existing customer passes.
		return customerIs(customerId, ofUnit(params, true, false, false, UNIT, businessUnitId), params);
	}

	/** Another customer than the one given (CustomerMgr passes the id to leave out) with the CRM number; null when none. */
	@Override
	public DTONumber getCustomerForCrmNumber(long exceptThisId, String crmNumber) throws ServerArchipelException {
		// NVL turns no match into 0, which yields null; among several matches the lowest id wins.
		long id = queryLong("select NVL(min(CUSTOMER_ID), 0) from CUSTOMER where CRMNUMBER = ? and CUSTOMER_ID <> ?", crmNumber, exceptThisId);
		return id == 0 ? null : new DTONumber(id);
	}

	@Override
	public PersistentObject getMinCustomer(boolean processed, boolean invoiced, long businessUnitId, boolean defaultBU, SelectionCriteria selectCriteria) throws ServerArchipelException {
		// Returns the lowest-numbered customer of the unit, counting active and inactive customers
		// alike.
		return firstOfUnit(true, processed, invoiced, businessUnitId, defaultBU, false, selectCriteria, null);
	}

	@Override
	public PersistentObject getMinCustomer(boolean processed, boolean invoiced, long businessUnitId, boolean defaultBU, SelectionCriteria selectCriteria, ArrayList allowedGarmentInsurances) throws ServerArchipelException {
		// As above, also keeping to the allowed garment insurances when some are given.
		return firstOfUnit(true, processed, invoiced, businessUnitId, defaultBU, false, selectCriteria, allowedGarmentInsurances);
	}

	@Override
	public PersistentObject getMinCustomer(boolean processed, boolean invoiced, long businessUnitId, boolean defaultBU, boolean onlyActive) throws ServerArchipelException {
		// No criteria are used here; onlyActive decides whether inactive customers count.
		return firstOfUnit(true, processed, invoiced, businessUnitId, defaultBU, onlyActive, null, null);
	}

	@Override
	public PersistentObject getMaxCustomer(boolean processed, boolean invoiced, long businessUnitId, boolean defaultBU, SelectionCriteria selectCriteria) throws ServerArchipelException {
		// The highest-numbered counterpart of getMinCustomer.
		return firstOfUnit(false, processed, invoiced, businessUnitId, defaultBU, false, selectCriteria, null);
	}

	@Override
	public PersistentObject getMaxCustomer(boolean processed, boolean invoiced, long businessUnitId, boolean defaultBU, SelectionCriteria selectCriteria, ArrayList allowedGarmentInsurances) throws ServerArchipelException {
		return firstOfUnit(false, processed, invoiced, businessUnitId, defaultBU, false, selectCriteria, allowedGarmentInsurances);
	}

	@Override
	public PersistentObject getMaxCustomer(boolean processed, boolean invoiced, long businessUnitId, boolean defaultBU, boolean onlyActive) throws ServerArchipelException {
		return firstOfUnit(false, processed, invoiced, businessUnitId, defaultBU, onlyActive, null, null);
	}

	@Override
	public Customer getMinInvCustomer(long businessUnitId, long fromPlantId, boolean includeInactiveOption) throws ServerArchipelException {
		// includeInactiveOption is inverted into onlyActive, and -1 as the frequency drops the
		// frequency test.
		return firstInvoiced(true, businessUnitId, -1, fromPlantId, !includeInactiveOption);
	}

	@Override
	public Customer getMaxInvCustomer(long businessUnitId, long fromPlantId, boolean includeInactiveOption) throws ServerArchipelException {
		// The highest-numbered counterpart of getMinInvCustomer, with the same inversion.
		return firstInvoiced(false, businessUnitId, -1, fromPlantId, !includeInactiveOption);
	}

	@Override
	public Customer getMinInvConsolidatedCustomer(long invBusinessUnitId, long invoiceFrequencyId) throws ServerArchipelException {
		// Neither the cluster filter nor the activity-less default branch applies here.
		return firstConsolidated(true, invBusinessUnitId, invoiceFrequencyId, false, false);
	}

	@Override
	public Customer getMinInvConsolidatedCustomer(long invBusinessUnitId, long invoiceFrequencyId, boolean noCluster, boolean invBUOrNotCA) throws ServerArchipelException {
		return firstConsolidated(true, invBusinessUnitId, invoiceFrequencyId, noCluster, invBUOrNotCA);
	}

	@Override
	public Customer getMaxInvConsolidatedCustomer(long invBusinessUnitId, long invoiceFrequencyId) throws ServerArchipelException {
		return firstConsolidated(false, invBusinessUnitId, invoiceFrequencyId, false, false);
	}

	@Override
	public Customer getMaxInvConsolidatedCustomer(long invBusinessUnitId, long invoiceFrequencyId, boolean noCluster, boolean invBUOrNotCA) throws ServerArchipelException {
		return firstConsolidated(false, invBusinessUnitId, invoiceFrequencyId, noCluster, invBUOrNotCA);
	}

	@Override
	public ArrayList getDetailsCollection(SelectionCriteria selectCriteria) throws ServerArchipelException {
		return getCollection(selectCriteria);
	}

	@Override
	public ArrayList getCollectionForSearchField(SelectionCriteria selectCriteria) throws ServerArchipelException {
		return getCollection(selectCriteria);
	}

	@Override
	public ArrayList getCollectionForSearchField(SelectionCriteria selectCriteria, boolean inactiveOption) throws ServerArchipelException {
		return getCollection(selectCriteria);
	}

	@Override
	public ArrayList getCollectionForSearchField(SelectionCriteria selectCriteria, boolean inactiveOption, boolean activeOnly) throws ServerArchipelException {
		return getCollection(selectCriteria);
	}

	/**
	 * The customers of the criteria for the search field, in the order CustomerMgr passes the rest: only debtors (their own
	 * debtor) if asked, only those with one of the allowed garment insurances when some are given.
	 */
	@Override
	public ArrayList getCollectionForSearchField(SelectionCriteria selectCriteria, boolean justDebtors, boolean alsoNotExisting, String visibleColumns,
			ArrayList allowedGarmentInsurances) throws ServerArchipelException {
		// The four-argument form applies the criteria and the debtor filter first; the insurance
		// filter then works on that list.
		ArrayList<Customer> customers = getCollectionForSearchField(selectCriteria, justDebtors, alsoNotExisting, visibleColumns);
		if (allowedGarmentInsurances != null && !allowedGarmentInsurances.isEmpty()) {
			// Insurances are compared as long values, so Integer and Long entries both work, and a
			// customer matching none of them is removed. A null or empty list keeps every
			// customer.
			customers.removeIf(c -> allowedGarmentInsurances.stream().noneMatch(g -> ((Number) g).longValue() == c.getGarmentInsurance()));
		}
		return customers;
	}

	/** As the five-argument form without a garment insurance filter. */
	@Override
	public ArrayList getCollectionForSearchField(SelectionCriteria selectCriteria, boolean justDebtors, boolean alsoNotExisting, String visibleColumns) throws ServerArchipelException {
		ArrayList<Customer> customers = getCollection(selectCriteria);
		if (justDebtors) {
			// Here a debtor is its own debtor: customers with no debtor, or with another customer
			// as debtor, are removed.
			customers.removeIf(c -> c.getDebtor() == null || c.getDebtor().getID() != c.getID());
		}
		return customers;
	}

	@Override
	public ArrayList getCollectionForSearchField(SelectionCriteria selectCriteria, boolean inactiveOption, boolean activeOnly, boolean isActive, boolean flagForInterface) throws ServerArchipelException {
		return getCollection(selectCriteria);
	}

	@Override
	public List<Customer> getAllPayByCustomersForSearchField(SelectionCriteria selectCriteria) throws ServerArchipelException {
		return getCollection(selectCriteria);
	}

	@Override
	public Customer findByInternetLoginInfo(String customerNumber, String password) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMERNUMBER = ? and INTERNETPASSWORD = ?", customerNumber, password);
	}

	@Override
	public void loadDeliveryNoteLayout(Customer customer) throws ServerArchipelException {
		loadInfo(customer);
	}

	@Override
	public boolean isCustomerDeliveredOnDate(long customerId, java.sql.Date date) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ?", customerId) > 0;
	}

	@Override
	public Language getCustomerLanguage(long customerId) throws ServerArchipelException {
		// The LANGUAGE table follows from the class name; a customer without a language matches no
		// language row.
		return new Of<>(Language.class).one(" where LANGUAGE_ID = (select LANGUAGE_ID from CUSTOMER where CUSTOMER_ID = ?)", customerId);
	}

	@Override
	public boolean isCustomerDeliveredOnDate(long customerId, java.sql.Date date, int customerShift) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ?", customerId) > 0;
	}

	@Override
	public long getNoCustomersUsingGarmentDispenser() throws ServerArchipelException {
		// Counts only rows where both flags are exactly 'Y'; a null ACTIVE is not counted here,
		// unlike with ONLY_ACTIVE.
		return queryLong("select count(*) from CUSTOMER where ACTIVE = 'Y' and USESGARMENTDISPENSER = 'Y'");
	}

	/** The days (Day with the day number 1 Monday ... 7 Sunday as id, which the callers read) of the customer's delivery days of the type of merchandise. */
	@Override
	public ArrayList getAllDeliveryDays(long customerId, int typeOfMerchandise) throws ServerArchipelException {
		// Department 0 is passed, and the days come back in a fresh ArrayList.
		return new ArrayList<>(getDeliveryDaysForCustomerAndDepartment(customerId, 0, typeOfMerchandise));
	}

	/** Whether a customer other than the one given has the login name (in any case). */
	@Override
	public boolean isAnotherCustomerWithSameLoginName(String loginName, String currentLoginName, long customerId) throws ServerArchipelException {
		// upper on both sides makes the comparison case-insensitive. The customer's own row is
		// left out, so keeping its own name is no clash.
		return queryLong("select count(*) from CUSTOMER where upper(LOGINNAME) = upper(?) and CUSTOMER_ID <> ?", loginName, customerId) > 0;
	}

	@Override
	public void storeDeliveryDays(long customerId, int typeOfMerchandise, ArrayList vectorDeliveryDays) throws ServerArchipelException {
		// Replaces the days of that merchandise type: all of them are deleted, then one row is
		// inserted per entry.
		execute("delete from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFMERCHADISE = ?", customerId, typeOfMerchandise);
		for (Object d : vectorDeliveryDays) {
			// Each entry must be a PersistentObject whose id is the day number; anything else
			// throws ClassCastException.
			long day = ((PersistentObject) d).getID();
			// The id is max + 1 (1 on an empty table), computed inside each insert, so the new
			// rows get consecutive ids. The day goes into both DAY_ID and DAYNUMBER.
			execute("insert into CUSTOMERDELIVERYDAY (CUSTOMERDELIVERYDAY_ID, CUSTOMER_ID, DAY_ID, DAYNUMBER, TYPEOFMERCHADISE) values ((select coalesce(max(CUSTOMERDELIVERYDAY_ID), 0) + 1 from CUSTOMERDELIVERYDAY), ?, ?, ?, ?)",
					customerId, day, day, typeOfMerchandise);
		}
	}

	@Override
	public ArrayList getSelectedCustomersForStatement(int statement, long plantId, long customerFrom, long customerTo, String routeFrom, String routeTo, long debtorFrom, long debtorTo) throws ServerArchipelException {
		// The customer number range always applies. A debtorTo of 0 drops the debtor range, and a
		// plantId of 0 drops the plant test.
		return query(getSelect() + " where CUSTOMERNUMBER between ? and ? and (DEBTOR_ID between ? and ? or 0 = ?) and (PLANT_ID = ? or 0 = ?)",
				customerFrom, customerTo, debtorFrom, debtorTo, debtorTo, plantId, plantId);
	}

	@Override
	public PersistentObject getCustomerForStatement(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public PersistentObject getMinDebtor(boolean processed, boolean invoiced, long businessUnitId) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		// CUSTOMER_ID = DEBTOR_ID keeps only customers that are their own debtor.
		return firstByNumber(true, null, ofUnit(params, processed, invoiced, false, UNIT, businessUnitId) + " and CUSTOMER_ID = DEBTOR_ID", params);
	}

	@Override
	public PersistentObject getMaxDebtor(boolean processed, boolean invoiced, long businessUnitId) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		return firstByNumber(false, null, ofUnit(params, processed, invoiced, false, UNIT, businessUnitId) + " and CUSTOMER_ID = DEBTOR_ID", params);
	}

	@Override
	public void setCustomerInactive(Customer customer, java.sql.Date inactiveDate) throws SQLException {
		try {
			// The interface declares SQLException, so the data layer's exception is wrapped in
			// one, with the original kept as its cause.
			execute("update CUSTOMER set ACTIVE = 'N', DATEINACTIVE = ? where CUSTOMER_ID = ?", inactiveDate, customer.getID());
		} catch (ServerArchipelException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public void loadInfoLink(PersistentObject debtor) throws ServerArchipelException {
		loadInfo((Customer) debtor);
	}

	@Override
	public void loadInfoForPrintQueue(Customer customer) throws ServerArchipelException {
		loadInfo(customer);
	}

	@Override
	public PersistentObject getInfoCustomerForWorkOrder(Customer customer) throws ServerArchipelException {
		loadInfo(customer);
		return customer;
	}

	@Override
	public Customer getCustomerRelatedInfo(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public Customer getCustomerMinimalInfo(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	/** The last distribution point of the customer's last department (the callers pass the customer's id). */
	@Override
	public long getLastDistibutionOfLastDepartment(long customerId) throws ServerArchipelException {
		// "Last" means the highest id: the customer's highest department id, then the highest
		// distribution point id within that department.
		return queryLong("select max(DISTRIBUTIONPOINT_ID) from DISTRIBUTIONPOINT where DEPARTMENT_ID = (select max(DEPARTMENT_ID) from DEPARTMENT"
				+ " where CUSTOMER_ID = ?)", customerId);
	}

	@Override
	public ArrayList getDetailsCollection(SelectionCriteria sc, boolean includeInactiveOption, boolean isActive) throws ServerArchipelException {
		return getCollection(sc);
	}

	/**
	 * The numbers (1 Monday ... 7 Sunday) of the customer's delivery days for the type of merchandise, which the callers
	 * pass after the department and compare with the day of the week of a date.
	 */
	@Override
	public ArrayList getVisitDaysOfCustomer(long customerId, long departmentId, int typeOfMerchandise) throws ServerArchipelException {
		// DAY_ID values are narrowed to Integer and come in ascending order.
		return queryIDs("select DAY_ID from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFMERCHADISE = ? order by DAY_ID", customerId, typeOfMerchandise)
				.stream().map(Long::intValue).collect(Collectors.toCollection(ArrayList::new));
	}

	@Override
	public ArrayList getCustomersToInvoice(long billerId, boolean confinedToPlant, ArrayList departmentRangeID, BusinessUnit bu, boolean isActive) throws ServerArchipelException {
		return query(getSelect() + " where DEBTOR_ID = ?", billerId);
	}

	@Override
	public ArrayList getCustomersToInvoice(long billerID, boolean isActive) throws ServerArchipelException {
		return query(getSelect() + " where DEBTOR_ID = ?", billerID);
	}

	/**
	 * The customers of the biller (of all billers when not above 0) with a number in the range, in number order: only
	 * active ones with isActive, only those invoiced by the business unit (their invoice business unit, else their
	 * default one) when one is given, none of the excluded ids.
	 */
	@Override
	public ArrayList getCustomersToInvoice(long billerID, long customerFrom, long customerTo, boolean selectMin, boolean isActive, ArrayList excludedCustomersID, BusinessUnit bu, boolean isInactive) throws ServerArchipelException {
		// Without a business unit, -1 is bound, which drops the unit test.
		long buID = bu == null ? -1 : bu.getID();
		// isActive goes in as 'Y' or 'N' so that "? = 'N'" can switch the active test off. NVL
		// falls back to the default unit when a customer has no default invoice unit. A biller id
		// of 0 or less selects all billers.
		ArrayList<Customer> customers = query(getSelect() + " where (? <= 0 or DEBTOR_ID = ?) and CUSTOMERNUMBER between ? and ?"
				+ " and (? = 'N' or NVL(ACTIVE, 'Y') = 'Y') and (? <= 0 or NVL(DEFAULTINVOICEBUSINESSUNIT_ID, DEFAULTBUSINESSUNIT_ID) = ?)"
				+ " order by CUSTOMERNUMBER", billerID, billerID, customerFrom, customerTo, isActive ? "Y" : "N", buID, buID);
		if (excludedCustomersID != null) {
			// contains compares against a boxed Long of each id, so the excluded list must hold
			// Long values; Integer entries never match.
			customers.removeIf(c -> excludedCustomersID.contains(c.getID()));
		}
		return customers;
	}

	@Override
	public ArrayList getCustomersToInvoice(long billerID, boolean validate, ArrayList departmentRangeID, BusinessUnit bu, boolean checkExistingMatrixPrices, boolean isActive) throws ServerArchipelException {
		return query(getSelect() + " where DEBTOR_ID = ?", billerID);
	}

	@Override
	public ArrayList<Customer> getCustomersToInvoice(long billerID, boolean validate, ArrayList departmentRangeID, BusinessUnit bu, boolean checkExistingMatrixPrices, boolean isActive, boolean addOrg, boolean addPostAdvice, boolean addCutOff, boolean addMatrixOnDeleted) throws ServerArchipelException {
		return query(getSelect() + " where DEBTOR_ID = ?", billerID);
	}

	@Override
	public ArrayList getCustomersToInvoice(long billerID, long customerFrom, long customerTo, boolean limitCust, boolean overSeveralPages) throws ServerArchipelException {
		return query(getSelect() + " where DEBTOR_ID = ?", billerID);
	}

	@Override
	public ArrayList getCustomersToInvoice(long billerID, long customerFrom, long customerTo, boolean limitCust, boolean overSeveralPages, ArrayList excludedCustomersID, BusinessUnit bu, boolean messageByComm, boolean isActive) throws ServerArchipelException {
		return query(getSelect() + " where DEBTOR_ID = ?", billerID);
	}

	@Override
	public ArrayList<Customer> getCustomersToInvoice(long billerID, long customerFrom, long customerTo, boolean selectMin, boolean activeOnly, ArrayList excludedCustomersID, BusinessUnit bu, boolean invoiceComm, boolean isActive, boolean findAditionalLabourCharges, boolean findRefundsRowsNr, boolean showForEachPeriod, boolean greaterThanCutOffDate) throws ServerArchipelException {
		return query(getSelect() + " where DEBTOR_ID = ?", billerID);
	}

	@Override
	public Date getLastCustomerCutOffDate(Cluster cluster, InvoiceFrequency invoiceFrequency, long plantId, long customerId, boolean checkCustomerCutOff, boolean invComBasPlaPerTyp, ArrayList departmentRangeID, BusinessUnit bu, boolean messageByMail, boolean isActive, boolean flagForInterface) throws ServerArchipelException {
		// A customer id of 0 selects every customer of the plant, and any other id selects just
		// that customer. The latest cut-off date comes back through queryDate.
		return queryDate("select max(CUTOFFDATE) from CUSTOMER where CUSTOMER_ID = ? or (0 = ? and PLANT_ID = ?)", customerId, customerId, plantId);
	}

	@Override
	public Customer getMinInvCustomer(long invBusinessUnitId, long invoiceFrequencyId) throws ServerArchipelException {
		// -1 as the plant drops the plant test, and inactive customers count.
		return firstInvoiced(true, invBusinessUnitId, invoiceFrequencyId, -1, false);
	}

	@Override
	public Customer getMaxInvCustomer(long invBusinessUnitId, long invoiceFrequencyId) throws ServerArchipelException {
		return firstInvoiced(false, invBusinessUnitId, invoiceFrequencyId, -1, false);
	}

	@Override
	public void loadCustomerInfoForInvoice(Customer customer) throws ServerArchipelException {
		// The debtor held before loadInfo is kept. When the reloaded customer's debtor has the
		// same id, that earlier object is filled and set back, so the caller's debtor reference
		// receives the invoice data.
		Debtor debtor = customer.getDebtor();
		loadInfo(customer);
		// the extra settings the invoice lines read (the defaults when the customer has none)
		long extraID = queryLong("select NVL(max(CUSTOMEREXTRAINFO_ID), 0) from CUSTOMEREXTRAINFO where CUSTOMER_ID = ?", customer.getID());
		// Uses the customer's highest extra info id, or 0 when it has none. With an id,
		// genericLoadInfo fills an object made with it; otherwise a default object is set.
		customer.setCustomerExtraInfo(extraID > 0 ? genericLoadInfo(new obvatia.bl.customer.CustomerExtraInfo(extraID))
				: new obvatia.bl.customer.CustomerExtraInfo());
		// the debtor the invoice is made out to, in the object already held for it
		if (customer.getDebtor() != null) {
			if (debtor == null || debtor.getID() != customer.getDebtor().getID()) {
				debtor = customer.getDebtor();
			}
			loadDebtorInfoForInvoice(debtor);
			customer.setDebtor(debtor);
		}
	}

	/** The debtor's row with its billing info (its payment terms and how invoices are sent). */
	@Override
	public void loadDebtorInfoForInvoice(Debtor debtor) throws ServerArchipelException {
		loadInfo(debtor);
		// Finds a billing row that belongs to the debtor or has the id already held (0 when none
		// is held), taking the highest id. A result of 0 means neither exists, and the debtor's
		// billing info is left as it was.
		long infoID = queryLong("select NVL(max(CUSTOMERBILLINGINFO_ID), 0) from CUSTOMERBILLINGINFO where CUSTOMER_ID = ? or CUSTOMERBILLINGINFO_ID = ?",
				debtor.getID(), debtor.getCustomerBillingInfo() != null ? debtor.getCustomerBillingInfo().getID() : 0);
		if (infoID > 0) {
			// the billing info carries its customer's ID (as IPDCustomerBillingInfo loads and stores it)
			CustomerBillingInfo info = new CustomerBillingInfo(queryLong("select CUSTOMER_ID from CUSTOMERBILLINGINFO where CUSTOMERBILLINGINFO_ID = ?", infoID));
			// NVL(max) gives 0 when SENDINVOICEBY is empty.
			info.setSendInvoiceBy((int) queryLong("select NVL(max(SENDINVOICEBY), 0) from CUSTOMERBILLINGINFO where CUSTOMERBILLINGINFO_ID = ?", infoID));
			// The payment terms row is found through the billing row's PAYMENTTERMS_ID, in the
			// PAYMENTTERMS table named after the class.
			info.setPaymentTerms(new Of<>(PaymentTerms.class).one(" where PAYMENTTERMS_ID = (select PAYMENTTERMS_ID from CUSTOMERBILLINGINFO"
					+ " where CUSTOMERBILLINGINFO_ID = ?)", infoID));
			// Replaces any billing info the debtor held before.
			debtor.setCustomerBillingInfo(info);
		}
	}

	@Override
	public Currency getCustomerCurrency(long customerId) throws ServerArchipelException {
		// Read through the CURRENCY table named after the class.
		return new Of<>(Currency.class).one(" where CURRENCY_ID = (select CURRENCY_ID from CUSTOMER where CUSTOMER_ID = ?)", customerId);
	}

	/**
	 * Whether the debtor has customers; with onlyActive only active ones not made inactive by the date (when one is
	 * given).
	 */
	@Override
	public boolean existsCustomersForDebtor(long debtorID, boolean onlyActive, Date date) throws ServerArchipelException {
		// The date counts only together with onlyActive. A customer made inactive on that date or
		// earlier is left out; one made inactive later still counts.
		if (onlyActive && date != null) {
			return queryLong("select count(*) from CUSTOMER where DEBTOR_ID = ?" + ONLY_ACTIVE + " and (DATEINACTIVE is null or DATEINACTIVE > ?)", debtorID, date) > 0;
		}
		// Without a date, onlyActive checks only the active flag, and a null flag counts as
		// active.
		return queryLong("select count(*) from CUSTOMER where DEBTOR_ID = ?" + (onlyActive ? ONLY_ACTIVE : ""), debtorID) > 0;
	}

	@Override
	public boolean isCurrentBUAnInternalProcessingBUForCustomer(long customerId, long businessunitId) throws ServerArchipelException {
		// True when any activity of the customer names the unit as its internal processing unit.
		return queryLong("select count(*) from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and INTERNALPROCESSINGBU_ID = ?", customerId, businessunitId) > 0;
	}

	@Override
	public void updateCustomerRelated(long customerId, int realRSID) throws ServerArchipelException {
		execute("update CUSTOMER set CUSTOMERRELATED = ? where CUSTOMER_ID = ?", realRSID, customerId);
	}

	@Override
	public int getCustomerRelatedValue(long customerId) throws ServerArchipelException {
		return (int) queryLong("select CUSTOMERRELATED from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public int getCustomerContractType(long customerId) throws ServerArchipelException {
		return (int) queryLong("select CONTRACTTYPE from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public ArrayList getAllDebtors() throws ServerArchipelException {
		// Returns the customers that some customer names as its debtor, each listed once.
		return query(getSelect() + " where CUSTOMER_ID in (select DEBTOR_ID from CUSTOMER)");
	}

	@Override
	public Address getVisitAddress(long customerId) throws ServerArchipelException {
		// The visit address is the ADDRESS row that the customer's VISITADDRESS_ID points to.
		return new Of<>(Address.class).one(" where ADDRESS_ID = (select VISITADDRESS_ID from CUSTOMER where CUSTOMER_ID = ?)", customerId);
	}

	@Override
	public ArrayList getCustomersToPrintOrderForm(RouteControl routeControl) throws ServerArchipelException {
		// Returns the active customers with a stop on the route control, in number order.
		return query(getSelect() + " where CUSTOMER_ID in (select CUSTOMER_ID from STOP where ROUTECONTROL_ID = ?)" + ONLY_ACTIVE + " order by CUSTOMERNUMBER",
				routeControl.getID());
	}

	@Override
	public ArrayList getCollectionForCombo(SelectionCriteria criteria) throws ServerArchipelException {
		return getCollection(criteria);
	}

	@Override
	public int getNrActiveDepartments(long customerId) throws ServerArchipelException {
		// Only departments whose ACTIVE is exactly 'Y' count.
		return (int) queryLong("select count(*) from DEPARTMENT where CUSTOMER_ID = ? and ACTIVE = 'Y'", customerId);
	}

	@Override
	public void updateUsesBundles(long customerId, boolean newUsesBundle) throws ServerArchipelException {
		execute("update CUSTOMER set USESBUNDLES = ? where CUSTOMER_ID = ?", newUsesBundle, customerId);
	}

	@Override
	public void copyDeliveryDay(long customerId, long toDay, long fromDay) throws ServerArchipelException {
		// Copies each delivery day row of fromDay to toDay, keeping the merchandise type and
		// delivery type. Each new id is the old id plus the current highest id, so new ids exceed
		// all existing ones and stay distinct: with a highest id of 40, rows 12 and 15 become 52
		// and 55.
		execute("insert into CUSTOMERDELIVERYDAY (CUSTOMERDELIVERYDAY_ID, CUSTOMER_ID, DAY_ID, DAYNUMBER, DELIVERYTYPE, TYPEOFMERCHADISE) select CUSTOMERDELIVERYDAY_ID + (select max(CUSTOMERDELIVERYDAY_ID) from CUSTOMERDELIVERYDAY), CUSTOMER_ID, ?, ?, DELIVERYTYPE, TYPEOFMERCHADISE from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and DAY_ID = ?", toDay, toDay, customerId, fromDay);
	}

	@Override
	public void deleteDeliveryDay(long serviceRefId, long visitDay) throws ServerArchipelException {
		// Removes that day for every merchandise type; the first argument is the customer id.
		execute("delete from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and DAY_ID = ?", serviceRefId, visitDay);
	}

	/** Adds the condition that the column lies in the range, a null bound leaving it open, with its parameters. */
	private static void range(StringBuilder sql, List<Object> params, String column, String min, String max) {
		// Bounds are inclusive and compared as strings, so codes order by their text.
		if (min != null) {
			sql.append(" and ").append(column).append(" >= ?");
			params.add(min);
		}
		if (max != null) {
			sql.append(" and ").append(column).append(" <= ?");
			params.add(max);
		}
	}

	/**
	 * The customers to print order forms for, in the order CustomerMgr passes the selection: the delivery date, the
	 * selection type (2: the visit customers, those with the date's weekday as delivery day), the depot code range of
	 * their route, the route number range, the customer number range, the code range of their communication method
	 * (a null bound: open), the language and the plant (0 or less: any). Active customers on a route stop, in number order.
	 */
	@Override
	public ArrayList getCustomersToPrintOrderForm(Date deliveryDate, int selectionType, String minDepotCode, String maxDepotCode, long minRouteNr, long maxRouteNr,
			long minCustomerNr, long maxCustomerNr, String minCommMethod, String maxCommMethod, long languageId, long plantId) throws ServerArchipelException {
		// Parameters are listed in placeholder order: customer range, plant twice, language twice,
		// route range. Depot codes, communication codes and the weekday are appended below as
		// their conditions are added.
		List<Object> params = new ArrayList<>(Arrays.asList(minCustomerNr, maxCustomerNr, plantId, plantId, languageId, languageId, minRouteNr, maxRouteNr));
		// The route-stop exists subquery is left open so that the depot bounds end up inside it.
		StringBuilder sql = new StringBuilder(getSelect() + " where CUSTOMERNUMBER between ? and ? and (? <= 0 or DEFAULTBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)) and (? <= 0 or LANGUAGE_ID = ?)"
				+ ONLY_ACTIVE + " and exists (select 1 from ROUTESTOP RS join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID left join DEPOT D on D.DEPOT_ID = R.DEPOT_ID"
				+ " where RS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and R.ROUTENUMBER between ? and ?");
		// The left join keeps routes without a depot, but their null code fails any depot bound
		// that is set.
		range(sql, params, "D.CODE", minDepotCode, maxDepotCode);
		// Closes the route-stop subquery.
		sql.append(")");
		// Without any bound, customers with no communication method still qualify; with a bound,
		// they need a method whose code is in range.
		if (minCommMethod != null || maxCommMethod != null) {
			sql.append(" and exists (select 1 from COMMUNICATIONMETHOD M where M.COMMUNICATIONMETHOD_ID = CUSTOMER.COMMUNICATIONMETHOD_ID");
			range(sql, params, "M.CODE", minCommMethod, maxCommMethod);
			sql.append(")");
		}
		// getDayOfWeek().getValue() counts Monday as 1 through Sunday as 7, as DAY_ID does, so a
		// Wednesday matches DAY_ID 3. Other selection types, or a missing date, skip the weekday
		// test.
		if (selectionType == 2 && deliveryDate != null) {
			sql.append(" and exists (select 1 from CUSTOMERDELIVERYDAY DD where DD.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and DD.DAY_ID = ?)");
			params.add(deliveryDate.toLocalDate().getDayOfWeek().getValue());
		}
		return query(sql.append(" order by CUSTOMERNUMBER").toString(), params.toArray());
	}

	@Override
	public boolean isCustomerCommMethodOrder(ArrayList customers) throws ServerArchipelException {
		// Accepts both customer objects and plain numbers as entries.
		for (Object c : customers) {
			// CustomerMgr passes the customers' ids
			long id = c instanceof PersistentObject ? ((PersistentObject) c).getID() : ((Number) c).longValue();
			// Stops at the first customer whose COMMMETHODORDER is 'Y'; an empty list gives false.
			if (queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and COMMMETHODORDER = 'Y'", id) > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public long getBulkDeliveryDepartment(long customerId) throws ServerArchipelException {
		return queryLong("select BULKDELIVERYDEPARTMENT from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	/** Whether the customer is active and the date lies from its active date (if any) and before its inactive date (if any). */
	@Override
	public boolean isCustomerActiveForDate(long customerId, Date date) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ?" + ONLY_ACTIVE + " and (DATEACTIVE is null or DATEACTIVE <= ?)"
				+ " and (DATEINACTIVE is null or DATEINACTIVE > ?)", customerId, date, date) > 0;
	}

	@Override
	public Customer getCustomerInfoForActive(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public long getFirstFreeCustomerNumber() throws ServerArchipelException {
		// Returns one above the highest customer number, whatever gaps lie below it.
		return getMaxCustomerNumber() + 1;
	}

	/** The lowest customer number from custMin to custMax (CustomerMgr passes the range) no customer has; 0 when all are taken. */
	@Override
	public long getFirstFreeCustomerNumber(long custMin, long custMax) throws ServerArchipelException {
		long free = custMin;
		// Walks the used numbers upward and stops at the first gap. For the range 100 to 105 with
		// 100, 101 and 103 used, free becomes 102 and 103 breaks the loop, so 102 is returned.
		for (long used : queryIDs("select distinct CUSTOMERNUMBER from CUSTOMER where CUSTOMERNUMBER between ? and ? order by CUSTOMERNUMBER", custMin, custMax)) {
			if (used != free) {
				break;
			}
			free++;
		}
		// free passes custMax only when every number of the range is taken: with 100 to 105 all
		// used it ends at 106, so 0 is returned.
		return free <= custMax ? free : 0;
	}

	@Override
	public long getMaxCustomerNumber() throws ServerArchipelException {
		// The highest customer number in use.
		return queryLong("select max(CUSTOMERNUMBER) from CUSTOMER");
	}

	@Override
	public ArrayList existsCustomersForMasterAccount(long masterAccountId) throws ServerArchipelException {
		return query(getSelect() + " where MASTERACCOUNT_ID = ?", masterAccountId);
	}

	@Override
	public void updateLastSurveyDate(long customerId, Date lastSurvey) throws ServerArchipelException {
		execute("update CUSTOMER set LASTSURVEYDATE = ? where CUSTOMER_ID = ?", lastSurvey, customerId);
	}

	@Override
	public ArrayList getInUseByCustomerCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public boolean isCustomerInscanBasedForecast(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and INSCANBASEDFORECAST = 'Y'", customerId) > 0;
	}

	@Override
	public ArrayList getSchemeDeliveryDaysOnCustomer(long customerId) throws ServerArchipelException {
		// Uses merchandise type 0.
		return loadDeliveryDays(customerId, 0);
	}

	@Override
	public long getFirstDeliverToCustomerNumber(long customerId) throws ServerArchipelException {
		return queryLong("select FIRSTDELIVERTOCUSTOMERNUMBER from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public boolean isCustomerDefaultOrProcessedBusinessUnit(long customerId, long selectedBusinessUnitId) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		// Processing units and the default unit count; invoicing units do not.
		return customerIs(customerId, ofUnit(params, true, false, true, UNIT, selectedBusinessUnitId), params);
	}

	@Override
	public boolean isCustomerChargeRestockingFee(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and CHARGERESTOCKINGFEE = 'Y'", customerId) > 0;
	}

	@Override
	public void exportOracleAccountReceivableCustomerInfo(ABSResourceBundle rb, PlantProcess plant, String bulletinParams) throws ServerArchipelException {
		// Marks each customer whose ACTIVE is 'Y' as exported.
		execute("update CUSTOMER set EXPORTED = 1 where ACTIVE = 'Y'");
	}

	@Override
	public boolean importPaymentConditionsFromFromAxapta(ArrayList custList, ScheduledProcessLogFile logFile, ABSResourceBundle rb) throws ServerArchipelException {
		// Runs the four-argument form without a plant.
		return importPaymentConditionsFromFromAxapta(custList, logFile, rb, null);
	}

	@Override
	public boolean importPaymentConditionsFromFromAxapta(ArrayList custList, ScheduledProcessLogFile logFile, ABSResourceBundle rb, PlantProcess plant) throws ServerArchipelException {
		int n = 0;
		// Each list entry must be a Customer; its payment type is written to its own row.
		for (Object c : custList) {
			n += execute("update CUSTOMER set PAYMENTTYPE = ? where CUSTOMER_ID = ?", ((Customer) c).getPaymentType(), ((Customer) c).getID());
		}
		// True when the affected rows add up to the list size.
		return n == custList.size();
	}

	@Override
	public int getCustomerSplitInvoices(long customerID) throws ServerArchipelException {
		return (int) queryLong("select SPLITINVOICES from CUSTOMER where CUSTOMER_ID = ?", customerID);
	}

	@Override
	public boolean isCustomerAcceptAllProducts(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and ACCEPTALLPRODUCTS = 'Y'", customerId) > 0;
	}

	@Override
	public long getMaxLegacyCustomerNumber() throws ServerArchipelException {
		return queryLong("select max(LEGACYCUSTOMERNUMBER) from CUSTOMER");
	}

	@Override
	public boolean isMasterAccountInheritPriceList(long daughterCustomerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and MASTERACCOUNTINHERITPRICELIST = 'Y'", daughterCustomerId) > 0;
	}

	/** Stores what recording the customer lost gives it: the lost date, the contract weeks left and the weekly lost revenue. */
	@Override
	public void updateCustomerForRecordLost(Customer currentcustomer) throws ServerArchipelException {
		// The values are taken from the customer object as they are, nulls included.
		execute("update CUSTOMER set LOSTDATE = ?, CONTRACTWEEKSLEFT = ?, LOSTREVENUEAMOUNT = ? where CUSTOMER_ID = ?", currentcustomer.getLostDate(),
				currentcustomer.getContractWeeksLeft(), currentcustomer.getLostRevenueAmount(), currentcustomer.getID());
	}

	@Override
	public void loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException {
		loadInfo(customer);
	}

	@Override
	public long getCustomerContainerOwner(long currentcustomer) throws ServerArchipelException {
		return queryLong("select CONTAINEROWNER from CUSTOMER where CUSTOMER_ID = ?", currentcustomer);
	}

	/**
	 * Links the customer to the general price list of customer-owned garments (the one whose code
	 * is the system setting COGPRICETABLECODE) as its COG price list (price type 2) from today on;
	 * nothing when no such list exists or the customer has it already.
	 */
	@Override
	public void createCogPriceListPerCustomer(long customerId) throws ServerArchipelException {
		// The price list code comes from the application server's settings. A missing setting or
		// value binds null as the code, and G.CODE = null matches nothing, so no row is inserted.
		obvatia.bl.applicationaccess.SystemSettingMin code = obvatia.bl.session.AppServer.getSystemSetting("COGPRICETABLECODE");
		// The new id comes from PRICELISTPERCUSTOMER_SEQ and the priority is 1; today is the
		// active date, and the session user and current time are stamped on the row.
		execute("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, SYSTEMUSER_ID, TIMESTAMP)"
				+ " select PRICELISTPERCUSTOMER_SEQ.nextval, ?, ?, G.GENERALPRICELIST_ID, 2, 1, ?, ? from GENERALPRICELIST G where G.CODE = ? and not exists (select 1"
				+ " from PRICELISTPERCUSTOMER P where P.CUSTOMER_ID = ? and P.GENERALPRICELIST_ID = G.GENERALPRICELIST_ID)", customerId,
				new Date(System.currentTimeMillis()), getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()),
				code == null || code.getValue() == null ? null : code.getValue().toString(), customerId);
	}

	@Override
	public ArrayList getAllCustomersForAverageCalcDelStd(long plantId) throws ServerArchipelException {
		// a customer belongs to the plant of its business unit (nothing writes CUSTOMER.PLANT_ID)
		return query(getSelect() + " where DEFAULTBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)", plantId);
	}

	@Override
	public ArrayList getCustomerForCobraExport(String fromCustomerNumber, String toCustomerNumber, Language language) throws ServerArchipelException {
		return query(getSelect() + " where ACTIVE = 'Y'");
	}

	@Override
	public int getScansOnDeliveryNoteForCustomer(long customerId) throws ServerArchipelException {
		return (int) queryLong("select SCANSONDELIVERYNOTE from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public boolean isGarmentCust(long contractLevel2ID) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and GARMENTCUST = 'Y'", contractLevel2ID) > 0;
	}

	@Override
	public void updateCustomerEdiMethod(long customerId, int ediMethod) throws ServerArchipelException {
		execute("update CUSTOMER set EDIMETHOD = ? where CUSTOMER_ID = ?", ediMethod, customerId);
	}

	@Override
	public ArrayList getAllCustomersForPosExport(Date dateToExecute, Language oLang) throws ServerArchipelException {
		return query(getSelect() + " where ACTIVE = 'Y'");
	}

	@Override
	public void updateCustomerForPosExport(long customerId) throws ServerArchipelException {
		execute("update CUSTOMER set POSEXPORTED = 1 where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public int getCustForEDIFAKTOIO(long customerId, int customerEdiMethod) throws ServerArchipelException {
		return (int) queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and EDIMETHOD = ?", customerId, customerEdiMethod);
	}

	@Override
	public Customer getCustomerAndCurrencyByCustomerNumber(long customerNo) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerNo);
	}

	@Override
	public ArrayList getDeltoCustomersForDebtorMasterAccount(long masterAccountId, boolean excludedPreinvoice, boolean includeInactive) throws ServerArchipelException {
		return query(getSelect() + " where MASTERACCOUNT_ID = ?", masterAccountId);
	}

	@Override
	public int getNumberOfCustomersConnectedToPayBy(long payByCustId) throws ServerArchipelException {
		// Counts the customers that pay through this one, not counting the customer itself as its
		// own debtor.
		return (int) queryLong("select count(*) from CUSTOMER where DEBTOR_ID = ? and CUSTOMER_ID <> ?", payByCustId, payByCustId);
	}

	/**
	 * The customer's delivery days of the type of merchandise (as the delivery schemes store them): the day (1 Monday ...
	 * 7 Sunday) as id and day number, with its delivery type.
	 */
	@Override
	public ArrayList<DeliveryDay> loadDeliveryDays(long customerId, int typeOfMerchandise) throws ServerArchipelException {
		ArrayList<DeliveryDay> days = new ArrayList<>();
		// NVL turns an empty delivery type into a space, so charAt(0) always has a character; rows
		// come ordered by DAY_ID.
		for (Object[] row : obvatia.dal.product.SqlRows.rows("select DAY_ID, NVL(DELIVERYTYPE, ' ') from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFMERCHADISE = ?"
				+ " order by DAY_ID", customerId, typeOfMerchandise)) {
			DeliveryDay day = new DeliveryDay(((Number) row[0]).longValue());
			// DAY_ID also fills the day number, narrowed to a byte (1 to 7).
			day.setDayNumber(((Number) row[0]).byteValue());
			day.setDeliveryType(row[1].toString().charAt(0));
			days.add(day);
		}
		return days;
	}

	/** A customer number no customer has (addCustomer takes it when the CRM's number is taken). */
	@Override
	public long getFirstFreeCustomerNumberCRM() throws ServerArchipelException {
		// The next number above the highest one in use.
		return getFirstFreeCustomerNumber();
	}

	@Override
	public Customer getCustomerInfoByNumber(long custNr) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMERNUMBER = ?", custNr);
	}

	@Override
	public Customer getFirstCustomerByName(String cusName) throws ServerArchipelException {
		// Ordering by number makes the lowest-numbered customer with that name the first row.
		return queryOne(getSelect() + " where NAME = ? order by CUSTOMERNUMBER", cusName);
	}

	@Override
	public ArrayList getCustomersForRoutePlanningExport() throws ServerArchipelException {
		return query(getSelect() + " where ACTIVE = 'Y'");
	}

	@Override
	public ArrayList exportCustomerToProteus(long extraNumber1, long customerId, int exportMode) throws ServerArchipelException {
		return query(getSelect() + " where ACTIVE = 'Y'");
	}

	@Override
	public boolean isCustomerSuppressPrintDelNote(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and SUPPRESSPRINTDELNOTE = 'Y'", customerId) > 0;
	}

	@Override
	public boolean isCustomerSuppressPrintDelNoteBatch(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and SUPPRESSPRINTDELNOTEBATCH = 'Y'", customerId) > 0;
	}

	@Override
	public Customer loadCustForSearchField(long customerId, boolean excludeInAcctive) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public Customer loadCustForSearchField(long customerId, boolean includeInactive, ArrayList excludedCustids) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public boolean isCustomerAccesibleForUserGroup(long customerId, long userGroupId, boolean checkInvoiced, boolean checkProcessed) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		// The business units come from the user group. The default unit always counts; processing
		// and invoicing units count as asked.
		return customerIs(customerId, ofUnit(params, checkProcessed, checkInvoiced, true, UNIT_OF_USERGROUP, userGroupId), params);
	}

	/** Whether a garment product line of the customer has automatic sales on. */
	@Override
	public boolean existsPLPCForCustWithAutomaticSalesON(long customerId) throws ServerArchipelException {
		// The join to PRODUCT keeps garment lines only.
		return queryLong("select count(*) from PRODUCTLISTPERCUSTOMER PLPC join PRODUCT P on P.PRODUCT_ID = PLPC.PRODUCT_ID where PLPC.CUSTOMER_ID = ?"
				+ " and PLPC.AUTOMATICSALES = 'Y' and P.TYPEOFMERCHANDISE = ?", customerId, obvatia.bl.customer.ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) > 0;
	}

	@Override
	public ArrayList getCustomersForExportToIndaut(long selectedPlantId) throws ServerArchipelException {
		return query(getSelect() + " where PLANT_ID = ?", selectedPlantId);
	}

	@Override
	public PersistentObject getCustomerForDistributionPoint(long distPointId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", distPointId);
	}

	/**
	 * The active debtors with a number in the range that the business unit (0 or less: any) invoices or has as default
	 * unit (see ofUnit), in number order; CustomerMgr passes the range first, then the unit.
	 */
	@Override
	public List<Customer> getCollectionOfDebtorsByCustomerNumberRange(long minNumber, long maxNumber, long businessUnitId) throws ServerArchipelException {
		List<Object> params = new ArrayList<>(Arrays.asList(minNumber, maxNumber));
		// The unit condition's parameters follow the number range in the list, matching
		// placeholder order; a unit of 0 or less gives "1 = 1".
		return query(getSelect() + " where CUSTOMER_ID = DEBTOR_ID and CUSTOMERNUMBER between ? and ?" + ONLY_ACTIVE + " and "
				+ ofUnit(params, false, true, true, UNIT, businessUnitId) + " order by CUSTOMERNUMBER", params.toArray());
	}

	@Override
	public InvoiceFrequency getCustomerDefaultFrequency(long customerId) throws ServerArchipelException {
		return new Of<>(InvoiceFrequency.class).one(" where INVOICEFREQUENCY_ID = (select INVOICEFREQUENCY_ID from CUSTOMER where CUSTOMER_ID = ?)", customerId);
	}

	@Override
	public boolean existsCommonCustomer(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and COMMONCUSTOMER = 'Y'", customerId) > 0;
	}

	@Override
	public ArrayList getDebtorsForFinanceChargeGeneration(long plantId, boolean allCust) throws ServerArchipelException {
		return query(getSelect() + " where PLANT_ID = ?", plantId);
	}

	@Override
	public HashMap<Customer, ArrayList<Customer>> getDebtorsForFinanceChargeGenerationMap(long plantId, boolean possibleToImport) throws ServerArchipelException {
		HashMap<Customer, ArrayList<Customer>> map = new HashMap<>();
		// The keys are the debtors named by customers of the plant, each loaded once.
		for (Customer debtor : query(getSelect() + " where CUSTOMER_ID in (select DEBTOR_ID from CUSTOMER where PLANT_ID = ?)", plantId)) {
			// Runs one query per debtor to get the customers it pays for.
			map.put(debtor, query(getSelect() + " where DEBTOR_ID = ?", debtor.getID()));
		}
		return map;
	}

	@Override
	public boolean existsNonActiveSDLPerCustomer(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and NONACTIVESDLPERCUSTOMER = 'Y'", customerId) > 0;
	}

	@Override
	public long isDeliveryDay(long customerId, int dayOfWeek) throws ServerArchipelException {
		// Returns the row count rather than a flag; dayOfWeek uses 1 for Monday through 7 for
		// Sunday.
		return queryLong("select count(*) from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and DAY_ID = ?", customerId, dayOfWeek);
	}

	@Override
	public long isDeliveryDay(long customerId, int dayOfWeek, int businessUnitId) throws ServerArchipelException {
		return isDeliveryDay(customerId, dayOfWeek);
	}

	@Override
	public Customer getCustomerMinimalInfoForPDA(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public ArrayList getCustomerInACluster(ProxyCallbackProgressListener responseListener, ArrayList selectedClusters, long businessUnitID, Date packDate, long renewalCode) throws ServerArchipelException {
		return query(getSelect() + " where BUSINESSUNIT_ID = ?", businessUnitID);
	}

	@Override
	public String getExtraname1ByCustomerId(long custId) throws ServerArchipelException {
		return queryString("select EXTRANAME1 from CUSTOMER where CUSTOMER_ID = ?", custId);
	}

	@Override
	public ArrayList updateSalesPerson(int newId, String salesPersonName, int oldId, long extraNumber1, String salesPersonCode, long businessUnitId, String newSalesPersonCode) throws ServerArchipelException {
		// Moves the customers of the old sales person to the new one, within the unit or
		// everywhere when the unit is 0, then returns those now assigned to the new one.
		execute("update CUSTOMER set SALESPERSON_ID = ? where SALESPERSON_ID = ? and (BUSINESSUNIT_ID = ? or 0 = ?)", newId, oldId, businessUnitId, businessUnitId);
		return query(getSelect() + " where SALESPERSON_ID = ?", newId);
	}

	@Override
	public ArrayList getCustomersForProductConversion(long plantId, int customerId) throws ServerArchipelException {
		return query(getSelect() + " where PLANT_ID = ?", plantId);
	}

	@Override
	public long getCountryIDForCustomerID(long customerId) throws ServerArchipelException {
		return queryLong("select COUNTRY_ID from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public void loadCustomerShortInfo(PersistentObject customer) throws ServerArchipelException {
		loadInfo((Customer) customer);
	}

	@Override
	public ArrayList getDeltoCustomersForDebtorOrPayBy(long DebtorOrPayById, boolean isPayBy) throws ServerArchipelException {
		return query(getSelect() + " where DEBTOR_ID = ?", DebtorOrPayById);
	}

	@Override
	public boolean isRestrictOnMAProducts(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and RESTRICTONMAPRODUCTS = 'Y'", customerId) > 0;
	}

	@Override
	public long getBillToCustomerID(long customerId) throws ServerArchipelException {
		return queryLong("select BILLTOCUSTOMERID from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public boolean existsInvBUForCustButNotDebtor(long customerId, long debtorId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID is not null and INVOICEBUSINESSUNIT_ID not in"
				+ " (select INVOICEBUSINESSUNIT_ID from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID is not null)", customerId, debtorId) > 0;
	}

	@Override
	public ArrayList getCustomerInfoForCFD(long customerId) throws ServerArchipelException {
		return query(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public Customer getCustomerRelatedInfo(long customerId, boolean flagForDeletedFactoryMutation) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public Customer getCustomerVariableServices(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public boolean isCustomerProcessedOrInvoicedByBU(long customerId, long businessUnitId, boolean processed, boolean invoiced) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		return customerIs(customerId, ofUnit(params, processed, invoiced, true, UNIT, businessUnitId), params);
	}

	@Override
	public boolean isCustomerProcessedOrInvoicedByBUPerUserGroup(long customerId, long userGroupId) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		return customerIs(customerId, ofUnit(params, true, true, true, UNIT_OF_USERGROUP, userGroupId), params);
	}

	@Override
	public Address getAddressForCustomer(long customerId, String addressType) throws ServerArchipelException {
		// An address type other than VISIT or INVOICE yields id 0, so the lookup asks for address
		// 0.
		return new Of<>(Address.class).one(" where ADDRESS_ID = ?", getAddressID(customerId, addressType));
	}

	@Override
	public ArrayList getAllCustomersProcessedAndInvoicedByBU(long plantId, long businessUnitId) throws ServerArchipelException {
		return query(getSelect() + " where PLANT_ID = ?", plantId);
	}

	@Override
	public int getCountCustomerCostSpecificationForPLPC(long customerId, long activeAndContractPharma) throws ServerArchipelException {
		return (int) queryLong("select count(*) from COSTSPECIFICATION where CUSTOMER_ID = ? and ACTIVE = ?", customerId, activeAndContractPharma);
	}

	@Override
	public int getCountCustomerCostSpecificationForActive(long customerId, long extraNumberA) throws ServerArchipelException {
		return (int) queryLong("select count(*) from COSTSPECIFICATION where CUSTOMER_ID = ? and ACTIVE = ?", customerId, extraNumberA);
	}

	@Override
	public boolean isPayByCustomerForOthers(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and PAYBYCUSTOMERFOROTHERS = 'Y'", customerId) > 0;
	}

	@Override
	public String getCsvFileSeparatorByCustomerNo(long customerId) throws ServerArchipelException {
		return queryString("select CSVFILESEPARATORBYCUSTOMERNO from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public boolean isExportDeliveryNotesToCSV(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and EXPORTDELIVERYNOTESTOCSV = 'Y'", customerId) > 0;
	}

	/** The customer is named by its search name (the program names "KLM"; customer numbers are numbers). */
	@Override
	public Customer getCustomerForLCTTransaction(String customerNumber, ABSResourceBundle rb) throws ServerArchipelException {
		return queryOne(getSelect() + " where SEARCHNAME = ?", customerNumber);
	}

	@Override
	public Customer getCustomerForLCTTransaction(String customerNr, ABSResourceBundle rb, boolean checkUseMultiTab) throws ServerArchipelException {
		return getCustomerForLCTTransaction(customerNr, rb);
	}

	@Override
	public long getHighstCustNoForInternalBU(long plantId, long businessUnitId) throws ServerArchipelException {
		return queryLong("select max(CUSTOMERNUMBER) from CUSTOMER where PLANT_ID = ? and BUSINESSUNIT_ID = ?", plantId, businessUnitId);
	}

	@Override
	public PersistentObject getCustomerInfoForCostCenter(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public boolean existCOGItemsInCirculation(long customerId, long plantIdw, long gradeIdw, long productGroupIdw, long productSizeIdw) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ?", customerId) > 0;
	}

	/** The customer with its billing info (the card payments read its profile number). */
	@Override
	public Customer loadCustInfoForCCT(long customerId) throws ServerArchipelException {
		// Returns null when no customer has the id; otherwise the customer's billing info is
		// loaded in minimal form, keyed by the customer's id.
		Customer customer = queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
		if (customer != null) {
			CustomerBillingInfo info = new CustomerBillingInfo(customerId);
			pdCustomerBillingInfo.loadMinimalInfo(info);
			customer.setCustomerBillingInfo(info);
		}
		return customer;
	}

	@Override
	public ArrayList getCustomersForNewSortSession(SelectionCriteria scNewSession) throws ServerArchipelException {
		return getCollection(scNewSession);
	}

	@Override
	public void loadCustomerInfoForInvoiceHeader(InvoiceHeader oInvoiceHeaderBean) throws ServerArchipelException {
		loadInfo(oInvoiceHeaderBean.getCustomer());
	}

	@Override
	public Customer loadCustomerGarmentDispenserAndLockerManagement(Customer customer) throws ServerArchipelException {
		loadInfo(customer);
		return customer;
	}

	@Override
	public Customer getCustomerInfoMasterAcc(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	/**
	 * What the customer's open (neither completed nor cancelled) work orders hold: 1 a sales note (origin 6),
	 * else 2 an order of another origin, else 3 a mounting order (origin 2); 0 when it has none.
	 */
	@Override
	public int getOutstandingWOTypePerCustomer(long customerId) throws ServerArchipelException {
		// min picks the smallest code, so one open sales note outranks everything else: open
		// orders of origins 2 and 6 give codes 3 and 1, hence 1. NVL makes a missing status
		// compare as 0 instead of null, which would otherwise drop the order from the not-in test.
		return (int) queryLong("select min(case ORIGIN when 6 then 1 when 2 then 3 else 2 end) from WORKORDER where CUSTOMER_ID = ?"
				+ " and NVL(STATUS_ID, 0) not in (select STATUS_ID from STATUS where STATUSTYPE in ('WO', 'MO') and CODE in ('30', '40'))", customerId);
	}

	@Override
	public ArrayList<Customer> getAllPayByCustomersForEmailInvoices(long plantId, int businessUnitState, boolean useCrMultiTab, boolean addPostAdvice) throws ServerArchipelException {
		return query(getSelect() + " where PLANT_ID = ?", plantId);
	}

	@Override
	public void loadCustomerInfoForPackingNote(Customer cust) throws ServerArchipelException {
		loadInfo(cust);
	}

	@Override
	public void export_AxaptaDK(Customer customer, Contact customerContact) throws ServerArchipelException {
		execute("update CUSTOMER set EXPORTED = 1 where CUSTOMER_ID = ?", customer.getID());
	}

	@Override
	public void loadCustomerNumberAndName(Customer customer) throws ServerArchipelException {
		loadInfo(customer);
	}

	@Override
	public ArrayList getCustomersForClientExcessAmountInvoice(ArrayList customerIdList) throws ServerArchipelException {
		// getEquivalentINStatement builds the id condition from the list.
		return query(getSelect() + " where " + getEquivalentINStatement("CUSTOMER_ID", customerIdList, false));
	}

	@Override
	public HashMap getInvoicesPerCustomerForClientExcessAmount(ArrayList customerIds) throws ServerArchipelException {
		HashMap<Long, ArrayList<Long>> map = new HashMap<>();
		// Runs one query per id. The ids must be Long, and each maps to its invoice header ids.
		for (Object id : customerIds) {
			map.put((Long) id, queryIDs("select INVOICEHEADER_ID from INVOICEHEADER where CUSTOMER_ID = ?", id));
		}
		return map;
	}

	/** The debtor (the customer invoiced) of the customer. */
	@Override
	public Customer getDebtorForCustomer(long customerId) throws ServerArchipelException {
		// A customer without a debtor matches no row.
		return queryOne(getSelect() + " where CUSTOMER_ID = (select DEBTOR_ID from CUSTOMER where CUSTOMER_ID = ?)", customerId);
	}

	@Override
	public BusinessUnit getCustomerDefaultBU(long customerId) throws ServerArchipelException {
		// Reads the default unit id first, then the BUSINESSUNIT row with that id.
		return new Of<>(BusinessUnit.class).one(" where BUSINESSUNIT_ID = ?", getCustomerDefaultBusinessUnitID(customerId));
	}

	@Override
	public Customer getCustomerMinimalInfoForWO(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public boolean isCustomerRelatedSetUpForWorkorder(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and RELATEDSETUPFORWORKORDER = 'Y'", customerId) > 0;
	}

	@Override
	public boolean getCleanReturnFreeOfCharge(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and CLEANRETURNFREEOFCHARGE = 'Y'", customerId) > 0;
	}

	/**
	 * The customer with the lowest (min) or highest number of the business unit (see ofUnit; defaultOrInvoicedBU adds its
	 * default and invoicing units; with invBUOrNotCA see invoicedOrDefaultWithoutActivities) and the criteria: only debtors,
	 * active ones, those at the invoice frequency (0 or less: any), those whose debtor gets consolidated invoices and those
	 * in no cluster, as far as each is asked.
	 */
	@Override
	public Customer getMinMaxCustomer(boolean min, boolean processed, boolean invoiced, long businessUnitId, boolean onlyDebtors, boolean defaultBU,
			boolean onlyActive, long invoiceFrequencyId, boolean onlyConsolidatedInvoice, boolean noCluster, boolean defaultOrInvoicedBU,
			SelectionCriteria selectCriteria, boolean invBUOrNotCA) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		String condition;
		// invBUOrNotCA replaces the unit and frequency conditions entirely, so processed,
		// invoiced, defaultBU and defaultOrInvoicedBU then play no part.
		if (invBUOrNotCA) {
			condition = invoicedOrDefaultWithoutActivities(params, businessUnitId, invoiceFrequencyId);
		} else {
			// defaultOrInvoicedBU turns on both the invoicing part and the default unit part of
			// ofUnit.
			condition = ofUnit(params, processed, invoiced || defaultOrInvoicedBU, defaultBU || defaultOrInvoicedBU, UNIT, businessUnitId);
			// A frequency matches on the customer's own frequency or on any activity's. Its two
			// ids follow the unit parameters, as the placeholders do.
			if (invoiceFrequencyId > 0) {
				condition += " and (INVOICEFREQUENCY_ID = ? or CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMERACTIVITIES where INVOICEFREQUENCY_ID = ?))";
				params.add(invoiceFrequencyId);
				params.add(invoiceFrequencyId);
			}
		}
		// The fixed tails carry no placeholders, so the list stays in order. For example,
		// onlyDebtors with onlyActive adds " and CUSTOMER_ID = DEBTOR_ID and NVL(ACTIVE, 'Y') =
		// 'Y'".
		return firstByNumber(min, selectCriteria, condition + (onlyDebtors ? " and CUSTOMER_ID = DEBTOR_ID" : "") + (onlyActive ? ONLY_ACTIVE : "")
				+ (onlyConsolidatedInvoice ? CONSOLIDATED : "") + (noCluster ? NO_CLUSTER : ""), params);
	}

	@Override
	public int getCustomerSortingPriority(long customerId) throws ServerArchipelException {
		return (int) queryLong("select SORTINGPRIORITY from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public ArrayList getCustomersPerSicCode(long sicCodeId) throws ServerArchipelException {
		return query(getSelect() + " where SICCODE_ID = ?", sicCodeId);
	}

	@Override
	public long getCustomerDefaultBusinessUnitID(long customerId) throws ServerArchipelException {
		return queryLong("select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public boolean isWearerGarmentBudget(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and WEARERGARMENTBUDGET = 'Y'", customerId) > 0;
	}

	@Override
	public long getCustomerPlantID(long customerNumber) throws ServerArchipelException {
		// The plant is the one of the customer's default business unit, and the argument is
		// matched as a customer id.
		return queryLong("select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = (select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = ?)", customerNumber);
	}

	@Override
	public void addCustomerSpecialPriceList(long customerId) throws ServerArchipelException {
		execute("update CUSTOMER set SPECIALPRICELIST = 1 where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public ArrayList getCustomersWithSpecialScan(long customerNumber) throws ServerArchipelException {
		return query(getSelect() + " where CUSTOMERNUMBER = ?", customerNumber);
	}

	@Override
	public ArrayList getCustomersWithSpecialScanInfo(long customerId) throws ServerArchipelException {
		return query(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public ArrayList getCustomerInfoForAspect4(long customerId) throws ServerArchipelException {
		return query(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public void loadCustomerDetails(PersistentObject customer, boolean isSmallRap) throws ServerArchipelException {
		loadInfo((Customer) customer);
	}

	@Override
	public Customer getCustomerInfo(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public boolean existsCustomersForLockerMainCustomer(long customerId) throws ServerArchipelException {
		// Counts the customers that name this one as their common customer.
		return queryLong("select count(*) from CUSTOMER where COMMONCUSTOMER_ID = ?", customerId) > 0;
	}

	@Override
	public boolean existsCustomersForLockerSubCustomer(long customerId, long selectedEmployeeId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ?", customerId) > 0;
	}

	@Override
	public ArrayList existsRoutesForLockerSubCustomer(long customerId) throws ServerArchipelException {
		return query(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public ArrayList existsRoutesForLockerMainCustomer(long customerId) throws ServerArchipelException {
		return query(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	/** Whether lockers are linked to the (sub) customer. */
	@Override
	public boolean areLockersLinkedToSubCustomer(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from LOCKER where CUSTOMER_ID = ?", customerId) > 0;
	}

	@Override
	public void unlinkLockersForSubCustomer(long customerId, int actionBy) throws ServerArchipelException {
		// Unlinks every locker of the customer and stamps the acting user on each.
		execute("update LOCKER set CUSTOMER_ID = null, SYSTEMUSER_ID = ? where CUSTOMER_ID = ?", actionBy, customerId);
	}

	@Override
	public ArrayList<DTOCodeDesc> existsConnectedDeliveryPointsForSubCustomer(long subCustomerId) throws ServerArchipelException {
		ArrayList<DTOCodeDesc> list = new ArrayList<>();
		// Each DTO carries only the delivery point id.
		for (Long id : queryIDs("select DELIVERYPOINT_ID from DELIVERYPOINT where CUSTOMER_ID = ?", subCustomerId)) {
			DTOCodeDesc d = new DTOCodeDesc();
			d.setID(id);
			list.add(d);
		}
		return list;
	}

	/**
	 * Whether the customer's default business unit is one of those of the session user's group (as the filter
	 * userGroupForFilterBU of CustomerPDHelper); the callers pass the customer's id.
	 */
	@Override
	public boolean existsCustomersForBUPerUserGroup(long customerId) throws ServerArchipelException {
		// The user group comes from the session's user profile.
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and DEFAULTBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNITSPERUSERGROUP"
				+ " where USERGROUP_ID = ?)", customerId, getSession().getSysUserProfile().getUserGroup().getID()) > 0;
	}

	@Override
	public ArrayList existsRoutesForLockerSubCustomer(long commonCustomerId, long extraNumber1) throws ServerArchipelException {
		return query(getSelect() + " where COMMONCUSTOMER_ID = ?", commonCustomerId);
	}

	@Override
	public ArrayList existsRoutesForLockerMainCustomer(long commonCustomerId, long extraNumber1) throws ServerArchipelException {
		return query(getSelect() + " where COMMONCUSTOMER_ID = ?", commonCustomerId);
	}

	@Override
	public ArrayList loadTimestampAndSysuser(long customerId) throws ServerArchipelException {
		return query(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public DTORoute findRouteAtMainCustomer(long routeStopId, long distributionDayId, long extraNumber10) throws ServerArchipelException {
		// An empty DTORoute only signals that the route stop belongs to the customer; null means
		// it does not.
		return queryLong("select count(*) from ROUTESTOP where ROUTESTOP_ID = ? and CUSTOMER_ID = ?", routeStopId, extraNumber10) > 0 ? new DTORoute() : null;
	}

	@Override
	public DTORoute findRouteAtSubCustomer(long mainCustomerId, long dayNW) throws ServerArchipelException {
		return queryLong("select count(*) from ROUTESTOP where CUSTOMER_ID = ?", mainCustomerId) > 0 ? new DTORoute() : null;
	}

	@Override
	public String getPathToOpenFile(long customerId) throws ServerArchipelException {
		return queryString("select PATHTOOPENFILE from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public void updateAllCustomersForCurrentPlant(long plantId, boolean selectEnabled) throws ServerArchipelException {
		// Marks or unmarks every customer whose default unit belongs to the plant.
		execute("update CUSTOMER set SELECTED = ? where DEFAULTBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)", selectEnabled ? "Y" : "N", plantId);
	}

	@Override
	public boolean isCustomerReturnCleanPerPLPC(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and RETURNCLEANPERPLPC = 'Y'", customerId) > 0;
	}

	@Override
	public ArrayList<Customer> getAllActiveCustomersProcessedByBUHavingDVAndNotHavingRSID(Date deliveryDate, long plantId, long businessUnitId, String deliveryPointFrom, String deliveryPointTo, int routeStopFrom, int routeStopTo) throws ServerArchipelException {
		return query(getSelect() + " where PLANT_ID = ?", plantId);
	}

	@Override
	public Customer getCustomerDetailsForUniqueItem(long deliveryOrOrderId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", deliveryOrOrderId);
	}

	@Override
	public ArrayList<Customer> getAllActiveCustomersProcessedByBU(Date deliveryDate, long plantId, long businessUnitId, long fromCustomer, long toCustomer) throws ServerArchipelException {
		return query(getSelect() + " where PLANT_ID = ?", plantId);
	}

	/** The customer's quality grades as loadInfo left them (by id), with their own info; the rest of the customer stays as loaded. */
	@Override
	public void loadCustomerGrades(Customer oCustomerBean) throws ServerArchipelException {
		// Only the three grade references are loaded, and null ones are skipped.
		for (PersistentObject grade : new PersistentObject[] { oCustomerBean.getQualityGrade(), oCustomerBean.getFirstDaysGrade(), oCustomerBean.getFirstIssueGrade() }) {
			if (grade != null) {
				// genericLoadInfo fills each grade object in place, so the customer's references
				// see the loaded data.
				genericLoadInfo(grade);
			}
		}
	}

	@Override
	public LACustomerDTO loadLACustomer(LACustomerDTO oCustomerBean, boolean shortPhase) throws ServerArchipelException {
		Customer c = getCustomerMinimalInfo(oCustomerBean.getCustomerID());
		// The number is turned into text for the DTO.
		oCustomerBean.setCustomerNumber(String.valueOf(c.getNumber()));
		oCustomerBean.setName(c.getName());
		return oCustomerBean;
	}

	@Override
	public GACustomerDTO loadGACustomer(GACustomerDTO customer) throws ServerArchipelException {
		Customer c = getCustomerMinimalInfo(customer.getCustomerID());
		customer.setCustomerNumber(String.valueOf(c.getNumber()));
		customer.setName(c.getName());
		return customer;
	}

	@Override
	public ArrayList getCustomersWithSpecialScanInfo(long plantId, long customerId, int subcutomerExtraNumber10) throws ServerArchipelException {
		return query(getSelect() + " where PLANT_ID = ?", plantId);
	}

	@Override
	public long getTimeZoneHrsDiff(long plantId) throws ServerArchipelException {
		return queryLong("select TIMEZONEHRSDIFF from CUSTOMER where CUSTOMER_ID = ?", plantId);
	}

	/** The active customers the web user is linked to other than the customer (those its wearers can move to), in number order. */
	@Override
	public ArrayList loadCustomersForMoveWearerEmployment(long customerId, long webUserId) throws ServerArchipelException {
		// Returns the web user's linked customers, minus the customer itself, active ones only.
		return query(getSelect() + " where CUSTOMER_ID in (select CUSTOMER_ID from WEBUSERCUSTOMER where WEBUSER_ID = ?) and CUSTOMER_ID <> ?" + ONLY_ACTIVE
				+ " order by CUSTOMERNUMBER", webUserId, customerId);
	}

	@Override
	public int countMoveToCostCentersForCustomerWebUserCount(long customerId, long sourceCustomerExtraNumber10) throws ServerArchipelException {
		// Counts the cost centers of both customers in one query.
		return (int) queryLong("select count(*) from COSTCENTER where CUSTOMER_ID in (?, ?)", customerId, sourceCustomerExtraNumber10);
	}

	/** Whether a customer has the customer as its common customer. */
	@Override
	public boolean isRelatedCommonCustomer(long commonCustomerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where COMMONCUSTOMER_ID = ?", commonCustomerId) > 0;
	}

	@Override
	public void loadDetailForWeb(Customer oCustomerBean) throws ServerArchipelException {
		loadInfo(oCustomerBean);
	}

	@Override
	public ArrayList getDebtorMAAndBonusCustomer(long currDebId) throws ServerArchipelException {
		return query(getSelect() + " where ACTIVE = 'Y'");
	}

	/**
	 * Stores which numbers the customer's EDI messages include: its customer number, sub-customer number, sub-sub-customer
	 * number and cost center number (CustomerMgr passes the EDI info's id and the four switches).
	 */
	@Override
	public void updateCustomerEdiValues(long ediInfoId, boolean includeCustomerNo, boolean includeSubCustomerNo, boolean includeSubSubCustomerNo,
			boolean includeCostCenterNo) throws ServerArchipelException {
		// Each switch is stored as 'Y' or 'N'.
		execute("update CUSTOMEREDIINFO set INCLUDECUSTOMERNO = ?, INCLUDESUBCUSTOMERNO = ?, INCLUDESUBSUBCUSTOMERNO = ?, INCLUDECOSTCENTERNO = ?"
				+ " where CUSTOMEREDIINFO_ID = ?", includeCustomerNo ? "Y" : "N", includeSubCustomerNo ? "Y" : "N", includeSubSubCustomerNo ? "Y" : "N",
				includeCostCenterNo ? "Y" : "N", ediInfoId);
	}

	@Override
	public void updateCustomerForReplacedPerson(long linkedPersonNr, long replPersonId) throws ServerArchipelException {
		execute("update CUSTOMER set SERVICEEMPLOYEE_ID = ? where SERVICEEMPLOYEE_ID = ?", replPersonId, linkedPersonNr);
	}

	@Override
	public Customer getCustomerDetailsForUniqueItem(long sessionId, boolean isOrderBatch) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", sessionId);
	}

	@Override
	public long getCustomerNumberById(long customerId) throws ServerArchipelException {
		return queryLong("select CUSTOMERNUMBER from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public ArrayList<Customer> getAllCustomersWithWebPlannedData(long plantId) throws ServerArchipelException {
		return query(getSelect() + " where PLANT_ID = ?", plantId);
	}

	@Override
	public void updateCustomerSubContractor(int subContractor, long customerId) throws ServerArchipelException {
		execute("update CUSTOMER set SUBCONTRACTOR = ? where CUSTOMER_ID = ?", customerId, subContractor);
	}

	@Override
	public boolean isCustDebtor(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where DEBTOR_ID = ?", customerId) > 0;
	}

	@Override
	public boolean existsCustomerWithAddress(long addressId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where VISITADDRESS_ID = ? or INVOICEADDRESS_ID = ?", addressId, addressId) > 0;
	}

	@Override
	public Customer getCustomerForDeliveryPoint(long plantId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", plantId);
	}

	@Override
	public List<DTONumber> findAllCustomersForProcessBuffer(long plantId) throws ServerArchipelException {
		// Each customer id becomes a DTONumber.
		return queryIDs("select CUSTOMER_ID from CUSTOMER where PLANT_ID = ?", plantId).stream().map(DTONumber::new).collect(Collectors.toList());
	}

	@Override
	public boolean isReturnSameContainer(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and RETURNSAMECONTAINER = 'Y'", customerId) > 0;
	}

	@Override
	public int getVariableServicesForCustomer(long customerId) throws ServerArchipelException {
		return (int) queryLong("select VARIABLESERVICESFORCUSTOMER from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public List<DTONumber> findCustomersForProcessBufferWithFilterOnProductGroup(long plantID, long productGroupID) throws ServerArchipelException {
		return queryIDs("select CUSTOMER_ID from CUSTOMER where PLANT_ID = ?", plantID).stream().map(DTONumber::new).collect(Collectors.toList());
	}

	@Override
	public List<DTONumber> findCustomersForProcessBufferWithFilterOnProduct(long plantID, long productID) throws ServerArchipelException {
		return queryIDs("select CUSTOMER_ID from CUSTOMER where PLANT_ID = ?", plantID).stream().map(DTONumber::new).collect(Collectors.toList());
	}

	@Override
	public List<DTONumber> findCustomersForProcessBufferWithFilterOnProductAndSize(long extraNumber1, long productId, long sizeId) throws ServerArchipelException {
		return queryIDs("select CUSTOMER_ID from CUSTOMER where ACTIVE = 'Y'").stream().map(DTONumber::new).collect(Collectors.toList());
	}

	@Override
	public Date getLastInvoiceDate(long customerId) throws ServerArchipelException {
		// Returns the latest invoice date through queryDate, so only its date part is kept.
		return queryDate("select max(INVOICEDATE) from INVOICEHEADER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public String getCustomerLanguageCode(long customerId) throws ServerArchipelException {
		return queryString("select CODE from LANGUAGE where LANGUAGE_ID = (select LANGUAGE_ID from CUSTOMER where CUSTOMER_ID = ?)", customerId);
	}

	@Override
	public void loadCustReturnGarmentAndLinen(Customer customerBean) throws ServerArchipelException {
		loadInfo(customerBean);
	}

	@Override
	public List<CustomerDTO> getAllCustomersForRa(String extraString1, MobileDevice mobileDevice, Date date) throws ServerArchipelException {
		List<CustomerDTO> list = new ArrayList<>();
		// Returns the active customers assigned to the mobile device, with the number sent as
		// text.
		for (Customer c : query(getSelect() + " where ACTIVE = 'Y' and MOBILEDEVICE_ID = ?", mobileDevice.getID())) {
			CustomerDTO d = new CustomerDTO();
			d.setId(c.getID());
			d.setNumber(String.valueOf(c.getNumber()));
			d.setName(c.getName());
			list.add(d);
		}
		return list;
	}

	@Override
	public boolean isCustomerFullPaymentOnDelivery(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and FULLPAYMENTONDELIVERY = 'Y'", customerId) > 0;
	}

	@Override
	public List<Day> getDeliveryDaysForCustomerAndDepartment(long customerId, long departmentId, int typeOfMerchandise) throws ServerArchipelException {
		List<Day> days = new ArrayList<>();
		// Each DAY_ID becomes a Day with that id, 1 for Monday through 7 for Sunday.
		for (Long id : queryIDs("select DAY_ID from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFMERCHADISE = ? order by DAY_ID", customerId, typeOfMerchandise)) {
			days.add(new Day(id));
		}
		return days;
	}

	@Override
	public DTONumber2 getChargeRepairsAndRepairsCOG(long customerId) throws ServerArchipelException {
		// Both charge columns are read with separate queries; the fourth value is null.
		return new DTONumber2(customerId, queryLong("select CHARGEREPAIRS from CUSTOMER where CUSTOMER_ID = ?", customerId),
				queryLong("select CHARGEREPAIRSCOG from CUSTOMER where CUSTOMER_ID = ?", customerId), null);
	}

	@Override
	public boolean getUseProdSizeSurchargePricing(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and USEPRODSIZESURCHARGEPRICING = 'Y'", customerId) > 0;
	}

	@Override
	public int getCustomerGarmentInsurance(long customerId) throws ServerArchipelException {
		return (int) queryLong("select GARMENTINSURANCE from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public int getSendInvoiceTo(Customer oCustomerBean) throws ServerArchipelException {
		return (int) queryLong("select SENDINVOICETO from CUSTOMER where CUSTOMER_ID = ?", oCustomerBean.getID());
	}

	@Override
	public boolean isCustomerChargeWashFirstIssue(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where CUSTOMER_ID = ? and CHARGEWASHFIRSTISSUE = 'Y'", customerId) > 0;
	}

	@Override
	public List<Customer> getCustomersForMoveClientOnWeb(long customerId, long plantId) throws ServerArchipelException {
		return query(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public void loadCustomerMUAInfo(Customer oCustomerBean) throws ServerArchipelException {
		loadInfo(oCustomerBean);
	}

	@Override
	public boolean isAutoLoadPacking(long bulkPackingId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where AUTOLOADPACKING = 'Y' and CUSTOMER_ID = (select CUSTOMER_ID from BULKPACKING where BULKPACKING_ID = ?)", bulkPackingId) > 0;
	}

	@Override
	public Customer loadCustInfoForEbizWeb(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public int getCustomerGarmentRentSpecification(long customerId) throws ServerArchipelException {
		return (int) queryLong("select GARMENTRENTSPECIFICATION from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	/** The currency of the customer of the wearer employment's distribution point (through its department). */
	@Override
	public long getCustomerCurrencyByWearerEmployment(long wearerEmpId) throws ServerArchipelException {
		return queryLong("select C.CURRENCY_ID from WEAREREMPLOYMENT WE join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID"
				+ " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID where WE.WEAREREMPLOYMENT_ID = ?", wearerEmpId);
	}

	@Override
	public List<DTOCustomerInfo> getCustomersForSearch(String plantIDW, Date selectedDate, boolean bCheckBulkExchange) throws ServerArchipelException {
		// The plant comes as text and is parsed with Long.parseLong, so text that is not a number
		// throws NumberFormatException.
		return toInfo(query(getSelect() + " where ACTIVE = 'Y' and DEFAULTBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)", Long.parseLong(plantIDW)));
	}

	@Override
	public ArrayList<Customer> getCustomersForTemporaryAssignmentComboBox(long oRowIdW) throws ServerArchipelException {
		return query(getSelect() + " where CUSTOMER_ID = ?", oRowIdW);
	}

	@Override
	public List<DTOCustomerInfo> getCustomerListForGeneratePNAtInscan() throws ServerArchipelException {
		return toInfo(query(getSelect() + " where ACTIVE = 'Y' and GENERATEPNATINSCAN = 'Y'"));
	}

	@Override
	public long getCustomerIDForRouteControlBulkPackingID(long businessUnitId) throws ServerArchipelException {
		return queryLong("select CUSTOMER_ID from BULKPACKING where BULKPACKING_ID = ?", businessUnitId);
	}

	@Override
	public void updateCustomerPaymentTypeAndMethod(long customerId, int creditCardMethod, int paymentCascadeRule) throws ServerArchipelException {
		execute("update CUSTOMER set CREDITCARDMETHOD = ?, PAYMENTCASCADERULE = ? where CUSTOMER_ID = ?", creditCardMethod, paymentCascadeRule, customerId);
	}

	@Override
	public int getCustomerPaymentType(long customerId) throws ServerArchipelException {
		return (int) queryLong("select PAYMENTTYPE from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public List<LinkContactExtraCustomers> getCustomersForContactAdd(long contactId) throws ServerArchipelException {
		List<LinkContactExtraCustomers> list = new ArrayList<>();
		for (Long id : queryIDs("select CUSTOMER_ID from CONTACTPERSON where CONTACT_ID = ?", contactId)) {
			LinkContactExtraCustomers l = new LinkContactExtraCustomers();
			l.setCustomerID(id);
			list.add(l);
		}
		return list;
	}

	/** As isCustomerActiveForDate for today. */
	@Override
	public boolean isCustomerActiveForCurrentDate(long customerId) throws ServerArchipelException {
		// Today's date in the system's default time zone.
		return isCustomerActiveForDate(customerId, Date.valueOf(java.time.LocalDate.now()));
	}

	@Override
	public Customer loadCustInfoForFreedomPay(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public long getAddressID(long customerId, String addressType) throws ServerArchipelException {
		// the customer keeps its addresses in its own columns: VISIT and INVOICE
		if (!"VISIT".equalsIgnoreCase(addressType) && !"INVOICE".equalsIgnoreCase(addressType)) {
			// Any other address type returns 0 before a query, so only the two names VISIT and
			// INVOICE ever reach the column name.
			return 0;
		}
		// Upper-casing yields VISITADDRESS_ID or INVOICEADDRESS_ID; nvl(max) gives 0 when the
		// customer is missing or has no such address.
		return queryLong("select nvl(max(" + addressType.toUpperCase() + "ADDRESS_ID), 0) from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public long getMasterAccountNumber(long customerId) throws ServerArchipelException {
		return queryLong("select MASTERACCOUNT_ID from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public Map<Integer, List<DeliveryDay>> getDeliveryDaysForPLPC(long customerId) throws ServerArchipelException {
		Map<Integer, List<DeliveryDay>> map = new HashMap<>();
		// Merchandise types 0, 1 and 2 each get an entry, which is an empty list when a type has
		// no days.
		for (int type = 0; type < 3; type++) {
			map.put(type, loadDeliveryDays(customerId, type));
		}
		return map;
	}

	@Override
	public long getCustomerPlantForDeafultBU(long customerId) throws ServerArchipelException {
		return queryLong("select PLANT_ID from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public long countRouteStopCode(long partnerId) throws ServerArchipelException {
		return queryLong("select count(*) from ROUTESTOP where CUSTOMER_ID = ?", partnerId);
	}

	@Override
	public void updateChargeLossChargeAndResidualValueForBillAssure(boolean chargerLostGarment, long customerId) throws ServerArchipelException {
		// One switch sets both the loss charge flag and the residual value flag.
		String charge = chargerLostGarment ? "Y" : "N";
		execute("update CUSTOMER set CHARGELOSSCHARGE = ?, CHARGERESIDUALVALUE = ? where CUSTOMER_ID = ?", charge, charge, customerId);
	}

	@Override
	public ArrayList<Customer> getCustomersListForDebtor(long debtorId) throws ServerArchipelException {
		return query(getSelect() + " where DEBTOR_ID = ?", debtorId);
	}

	/**
	 * The active customers the product conversion wizard selects, in the order CustomerMgr passes the filters: processed
	 * by or with as default the business unit (one of the selected units when some are), of the market segment, master
	 * account and chain, with the text in the name and with the number (0 or less, null or none: any), in number order.
	 */
	@Override
	public List<Customer> getCustomersForProductConversionWizard(long buID, long marketSegmentID, long masterAccountID, long chainID, String partialName,
			long custNumber, List<Long> selectedBUsIDsList) throws ServerArchipelException {
		// Selected units win; otherwise a positive buID is used alone; otherwise there is no unit
		// test at all.
		List<Object> units = selectedBUsIDsList != null && !selectedBUsIDsList.isEmpty() ? new ArrayList<>(selectedBUsIDsList)
				: buID > 0 ? new ArrayList<>(Arrays.asList(buID)) : new ArrayList<>();
		// One placeholder per unit. The list is used for both the default unit and the processing
		// unit, which is why the units are added twice.
		String in = String.join(", ", java.util.Collections.nCopies(units.size(), "?"));
		List<Object> params = new ArrayList<>(units);
		params.addAll(units);
		// Each filter where 0 or less means any is bound twice, so that "? <= 0" can switch it
		// off.
		params.addAll(Arrays.asList(marketSegmentID, marketSegmentID, masterAccountID, masterAccountID, chainID, chainID, custNumber, custNumber));
		// The name filter is a case-insensitive substring match; a null or empty text adds
		// nothing.
		String name = partialName == null || partialName.isEmpty() ? "" : " and upper(NAME) like ?";
		if (!name.isEmpty()) {
			params.add("%" + partialName.toUpperCase() + "%");
		}
		// For example, units 3 and 4 give "in (?, ?)" twice, with 3, 4, 3, 4 bound first.
		return query(getSelect() + " where " + (units.isEmpty() ? "1 = 1" : "(DEFAULTBUSINESSUNIT_ID in (" + in + ") or CUSTOMER_ID in (select CUSTOMER_ID"
				+ " from CUSTOMERACTIVITIES where PROCESSBUSINESSUNIT_ID in (" + in + ")))") + " and (? <= 0 or MARKETSEGMENT_ID = ?) and (? <= 0 or"
				+ " MASTERACCOUNT_ID = ?) and (? <= 0 or CHAIN_ID = ?) and (? <= 0 or CUSTOMERNUMBER = ?)" + name + ONLY_ACTIVE + " order by CUSTOMERNUMBER",
				params.toArray());
	}

	@Override
	public List<Long> getCustomerIDsForContactSync(long customerId, long currentCustID, boolean isCustomerInOrder) throws ServerArchipelException {
		return queryIDs("select CUSTOMER_ID from CUSTOMER where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public Customer retrieveCustomerMinimalInfoForTeleservices(long customerID) throws ServerArchipelException {
		Customer c = queryOne(getSelect() + " where CUSTOMER_ID = ?", customerID);
		// the contacts made for it take their call numbers from the sequence of its default business unit's code
		if (c != null && c.getDefaultBU() != null) {
			// Only the code of the default unit is filled in; its other fields stay as loaded.
			c.getDefaultBU().setCode(queryString("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", c.getDefaultBU().getID()));
		}
		return c;
	}
}
