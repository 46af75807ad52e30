/*
 * Reads and changes customer activity rows. Each row ties a customer, and optionally a product
 * line or product, to an activity and to the business units that process it, calculate it
 * internally and invoice it, along with cut-off date, weighing category and flags. Most methods
 * build a where clause from the shared fragments and hand it to one of four helpers: list for
 * whole rows ordered by id, first for the first non-null id of a column, units for the distinct
 * business units of a column, and activities to reduce rows to distinct activities. Optional
 * filters bind their id twice, and 0 or less turns the filter off. Writes go through the inherited
 * execute, whose row count some methods return as a boolean.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the activities of a customer (table CUSTOMERACTIVITIES, alias CA in the shared
 * filters): per customer and product line (PRODUCTLISTPERCUSTOMER_ID, product PRODUCT_ID) the
 * activity, the business units that process (PROCESSBUSINESSUNIT_ID, internally
 * INTERNALPROCESSINGBU_ID) and invoice it, and the cut-off date up to which it has been invoiced.
 */
@Repository
public class PDCustomerActivities extends MappedPD<CustomerActivities> implements IPDCustomerActivities {

	private static final String OF_PLC = "CUSTOMER_ID = ? and (PRODUCTLISTPERCUSTOMER_ID = ? or ? <= 0)";
	/**
	 * Same pattern for the product: its id is bound twice, and 0 or less matches any product of
	 * the customer.
	 */
	private static final String OF_PRODUCT = "CUSTOMER_ID = ? and (PRODUCT_ID = ? or ? <= 0)";
	/** The row of a product (bound twice): of the product itself or of its product group's activity. */
	private static final String PRODUCT_ACTIVITY = " PRODUCT_ID = ? or ACTIVITY_ID in (select G.ACTIVITY_ID from PRODUCT P join PRODUCTGROUP G"
			+ " on G.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID where P.PRODUCT_ID = ?)";

	public PDCustomerActivities() {
		super(CustomerActivities.class, "CUSTOMERACTIVITIES");
	}

	/**
	 * The condition on a customer activity (alias CA) that lets it be calculated internally for a
	 * business unit: the activity is processed internally by that unit for another processing unit.
	 * Both parameters are the id of the business unit.
	 */
	public static String getInternalCalcFilterForAllowedSql() {
		return "CA.INTERNALPROCESSINGBU_ID = ? AND CA.PROCESSBUSINESSUNIT_ID <> ?";
	}

	private ArrayList<CustomerActivities> list(String where, Object... params) throws ServerArchipelException {
		// Rows come ordered by id, so callers and the first-row helpers see a stable order.
		return query(getSelect() + " where " + where + " order by CUSTOMERACTIVITIES_ID", params);
	}

	/**
	 * Returns the column value of the lowest-id row where that column is set, or -1 when no row
	 * has it. Rows with a null column are skipped rather than ending the search.
	 */
	private long first(String column, String where, Object... params) throws ServerArchipelException {
		ArrayList<Long> ids = queryIDs("select " + column + " from CUSTOMERACTIVITIES where " + where + " and " + column
				+ " is not null order by CUSTOMERACTIVITIES_ID", params);
		return ids.isEmpty() ? -1 : ids.get(0);
	}

	/**
	 * Returns the distinct non-null ids, each wrapped as a business unit holding only its id. The
	 * order is whatever the database returns, since there is no order clause.
	 */
	private ArrayList<BusinessUnit> units(String column, String where, Object... params) throws ServerArchipelException {
		ArrayList<BusinessUnit> al = new ArrayList<>();
		for (long id : queryIDs("select distinct " + column + " from CUSTOMERACTIVITIES where " + where + " and " + column + " is not null", params)) {
			al.add(new BusinessUnit(id));
		}
		return al;
	}

	/**
	 * Keeps the first row of each activity id in row order and drops rows without an activity. The
	 * check scans the list built so far. For example, rows with activities 4, 9 and 4 give [4, 9].
	 */
	private static ArrayList<Activity> activities(List<CustomerActivities> cas) {
		ArrayList<Activity> al = new ArrayList<>();
		for (CustomerActivities ca : cas) {
			if (ca.getActivity() != null && !al.stream().anyMatch(a -> a.getID() == ca.getActivity().getID())) {
				al.add(ca.getActivity());
			}
		}
		return al;
	}

	/**
	 * Ids of 0 or less, including the -1 that first returns for none, become null.
	 */
	private static BusinessUnit unit(long id) {
		return id <= 0 ? null : new BusinessUnit(id);
	}

	/** As its only caller (CustomerMgr.deleteCustomerActivities) passes them: customer, activity and processing business unit. */
	@Override
	public void removeCustomerActivities(long customerId, long activityId, long processBuId) throws ServerArchipelException {
		// The processing unit is bound twice; with 0 or less, the customer's rows of that activity
		// are removed for every unit.
		execute("delete from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and ACTIVITY_ID = ? and (PROCESSBUSINESSUNIT_ID = ? or ? <= 0)", customerId, activityId,
				processBuId, processBuId);
	}

	@Override
	public ArrayList getAllCustomerActivities(long customerId) throws ServerArchipelException {
		return getAllCustomerActivities(customerId, -1);
	}

	@Override
	public ArrayList getAllCustomerActivities(long customerId, long plcId) throws ServerArchipelException {
		// A line of -1 lists every row of the customer, ordered by id.
		return list(OF_PLC, customerId, plcId, plcId);
	}

	@Override
	public ArrayList<Activity> getAllCustomerActivitiesForWeb(ArrayList<Long> plcIds, long weighingCategoryId) throws ServerArchipelException {
		ArrayList<CustomerActivities> cas = new ArrayList<>();
		for (long plcId : plcIds) {
			// Each product line is queried on its own and the rows are pooled, then the activities
			// are made distinct across all lines. A weighing category of 0 or less matches any
			// category.
			cas.addAll(list("PRODUCTLISTPERCUSTOMER_ID = ? and (WEIGHINGCATEGORY_ID = ? or ? <= 0)", plcId, weighingCategoryId, weighingCategoryId));
		}
		return activities(cas);
	}

	/** Its callers pass the customer and a product: the activity of the product, or of the product's group; -1 when none. */
	@Override
	public long getProcessBUForProduct(long customerId, long productId) throws ServerArchipelException {
		// The clause reads "(? <= 0 or PRODUCT_ID = ? or ACTIVITY_ID in (...))", so the product id
		// is bound three times: once for the switch and twice in the shared fragment. A product of
		// 0 or less accepts every row of the customer.
		return first("PROCESSBUSINESSUNIT_ID", "CUSTOMER_ID = ? and (? <= 0 or" + PRODUCT_ACTIVITY + ")", customerId, productId, productId, productId);
	}

	@Override
	public long getProcessBUForPWBProduct(long plcId) throws ServerArchipelException {
		return getProcessBUForPLPC(plcId);
	}

	/**
	 * The customer, then the invoicing business unit, as all callers pass them
	 * (CustomerMgr.canChangeCutOffDate...).
	 */

	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long customerId, long buId) throws ServerArchipelException {
		return getAllActivitiesInvoicedByBU(customerId, buId, false, -1, -1, false);
	}

	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long customerId, long buId, Boolean includeInternalBU) throws ServerArchipelException {
		return getAllActivitiesInvoicedByBU(customerId, buId, includeInternalBU, -1, -1, false);
	}

	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long customerId, long buId, Boolean includeInternalBU, long plcId) throws ServerArchipelException {
		return getAllActivitiesInvoicedByBU(customerId, buId, includeInternalBU, plcId, -1, false);
	}

	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long customerId, long buId, Boolean includeInternalBU, long plcId, long bunitId)
			throws ServerArchipelException {
		return getAllActivitiesInvoicedByBU(customerId, buId, includeInternalBU, plcId, bunitId, false);
	}

	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long customerId, long buId, Boolean includeInternalBU, long plcId, long bunitId,
			boolean includeInactivateActivities) throws ServerArchipelException {
		// A null or false flag becomes 0, so the internal branch cannot match.
		int internal = Boolean.TRUE.equals(includeInternalBU) ? 1 : 0;
		// SQL "and" binds before "or", so the invoice test reads: invoiced by buId, or flag 1 and
		// calculated internally by buId. The parameters follow clause order: customer, line twice,
		// buId, flag, buId, processing unit twice, inactive flag. With the flag true and buId 5,
		// rows invoiced elsewhere but calculated internally by unit 5 are returned too. Rows with
		// ACTIVE 'N' are left out unless the last flag is 1.
		return list(OF_PLC + " and (INVOICEBUSINESSUNIT_ID = ? or 1 = ? and INTERNALPROCESSINGBU_ID = ?) and (PROCESSBUSINESSUNIT_ID = ? or ? <= 0)"
				+ " and (ACTIVE is null or ACTIVE <> 'N' or 1 = ?)", customerId, plcId, plcId, buId, internal, buId, bunitId, bunitId,
				includeInactivateActivities ? 1 : 0);
	}

	@Override
	public CustomerActivities getFirstCustomerActivities(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ? order by CUSTOMERACTIVITIES_ID", customerId);
	}

	/** The activities of the customer's active activity rows (its caller passes customer and language). */
	@Override
	public ArrayList<Activity> getAllActiveActivitiesPerCustomer(long customerId, long languageId) throws ServerArchipelException {
		// A NULL in ACTIVE counts as active; only 'N' excludes a row.
		return activities(list("CUSTOMER_ID = ? and (ACTIVE is null or ACTIVE <> 'N')", customerId));
	}

	@Override
	public ArrayList getActivitiesNotProcessedByNewBU(long customerId, long productId, long buId) throws ServerArchipelException {
		// Rows with no processing unit count as not processed by the new unit; a plain <> test
		// alone would skip them because of NULL.
		return list(OF_PRODUCT + " and (PROCESSBUSINESSUNIT_ID is null or PROCESSBUSINESSUNIT_ID <> ?)", customerId, productId, productId, buId);
	}

	@Override
	public ArrayList getActivitiesNotInvoicedYet(long customerId, long productId) throws ServerArchipelException {
		// Rows without a cut-off date have not been invoiced yet.
		return list(OF_PRODUCT + " and CUTOFFDATE is null", customerId, productId, productId);
	}

	@Override
	public void updateInvoiceBU(long customerId, long productId, long buId) throws ServerArchipelException {
		// buId is bound first because the set clause comes before the shared filter; a product of
		// 0 or less updates every row of the customer.
		execute("update CUSTOMERACTIVITIES set INVOICEBUSINESSUNIT_ID = ? where " + OF_PRODUCT, buId, customerId, productId, productId);
	}

	@Override
	public ArrayList updateProcessBU(long customerId, long productId, long buId) throws ServerArchipelException {
		// The rows are read before the update, so the list holds those whose processing unit is
		// about to change. After the update the same query would find none of them.
		ArrayList changed = getActivitiesNotProcessedByNewBU(customerId, productId, buId);
		execute("update CUSTOMERACTIVITIES set PROCESSBUSINESSUNIT_ID = ? where " + OF_PRODUCT, buId, customerId, productId, productId);
		return changed;
	}

	@Override
	public boolean updateInternalProcessBU(long customerId, long productId, boolean internalProcessBU) throws ServerArchipelException {
		// With the flag false the method returns false without running the update. Otherwise each
		// matching row copies its own processing unit into its internal unit, and true means at
		// least one row changed.
		return internalProcessBU && execute("update CUSTOMERACTIVITIES set INTERNALPROCESSINGBU_ID = PROCESSBUSINESSUNIT_ID where " + OF_PRODUCT,
				customerId, productId, productId) > 0;
	}

	@Override
	public long getInvoiceBUForProduct(long customerId, long productId) throws ServerArchipelException {
		return first("INVOICEBUSINESSUNIT_ID", OF_PRODUCT, customerId, productId, productId);
	}

	@Override
	public ArrayList getAllInvoiceBUForCustomer(long customerId) throws ServerArchipelException {
		return units("INVOICEBUSINESSUNIT_ID", "CUSTOMER_ID = ?", customerId);
	}

	@Override
	public long getInvoiceBUForWeighingCategory(long customerId, long weighingCategoryId) throws ServerArchipelException {
		return first("INVOICEBUSINESSUNIT_ID", "CUSTOMER_ID = ? and WEIGHINGCATEGORY_ID = ?", customerId, weighingCategoryId);
	}

	/** As its callers pass them: the processing business unit, customer and weighing category; -1 when none. */
	@Override
	public long getInternalBUForWeighingCategory(long processBuId, long customerId, long weighingCategoryId) throws ServerArchipelException {
		return first("INTERNALPROCESSINGBU_ID", "CUSTOMER_ID = ? and WEIGHINGCATEGORY_ID = ? and (PROCESSBUSINESSUNIT_ID = ? or ? <= 0)", customerId, weighingCategoryId,
				processBuId, processBuId);
	}

	@Override
	public long getInvoiceBUForActivity(long customerId, long activityId) throws ServerArchipelException {
		return first("INVOICEBUSINESSUNIT_ID", "CUSTOMER_ID = ? and ACTIVITY_ID = ?", customerId, activityId);
	}

	@Override
	public long getInvoiceBUForCustomer(long customerId) throws ServerArchipelException {
		return first("INVOICEBUSINESSUNIT_ID", "CUSTOMER_ID = ?", customerId);
	}

	@Override
	public long getProcessBUForPLPC(long plcId) throws ServerArchipelException {
		return first("PROCESSBUSINESSUNIT_ID", "PRODUCTLISTPERCUSTOMER_ID = ?", plcId);
	}

	@Override
	public Date getLastCutOffDate(long customerId, boolean isInternal) throws ServerArchipelException {
		return getMaxCutOffDate(customerId);
	}

	@Override
	public Date getMaxCutOffDate(long customerId) throws ServerArchipelException {
		String d = queryString("select max(CUTOFFDATE) from CUSTOMERACTIVITIES where CUSTOMER_ID = ?", customerId);
		// max gives NULL when no row has a cut-off date, and that is returned as null. Otherwise
		// the first ten characters, the yyyy-mm-dd part of the text, are parsed.
		return d == null ? null : Date.valueOf(d.substring(0, 10));
	}

	@Override
	public long getInvoiceBUForCustProduct(long customerId, long productId, long activityId) throws ServerArchipelException {
		// Product and activity are each bound twice as optional filters; -1 for both gives the
		// invoicing unit of the customer's lowest-id row that has one.
		return first("INVOICEBUSINESSUNIT_ID", OF_PRODUCT + " and (ACTIVITY_ID = ? or ? <= 0)", customerId, productId, productId, activityId, activityId);
	}

	@Override
	public void updateInvoiceFrequencyForCustomer(long customerId, long invoiceFrequencyId) throws ServerArchipelException {
		// Every row of the customer gets the same frequency.
		execute("update CUSTOMERACTIVITIES set INVOICEFREQUENCY_ID = ? where CUSTOMER_ID = ?", invoiceFrequencyId, customerId);
	}

	@Override
	public boolean isActivitiyPerCustomerCombinable(long customerId, long activityId, long serviceId, long plantId, long plantDepartmentId, Date cutOffDate)
			throws ServerArchipelException {
		// True when no row of the customer for this activity has a cut-off date after the given
		// one; the plant department narrows the check when it is above 0. Rows with no cut-off
		// date never pass the > test.
		return queryLong("select count(*) from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and ACTIVITY_ID = ? and (PLANTDEPARTMENT_ID = ? or ? <= 0)"
				+ " and CUTOFFDATE > ?", customerId, activityId, plantDepartmentId, plantDepartmentId, cutOffDate) == 0;
	}

	@Override
	public InvoiceFrequency getDefaultInvoiceFrequency(Connection conn, long customerId) throws ServerArchipelException {
		// Uses the frequency of the lowest-id row that has one; none gives null.
		long id = first("INVOICEFREQUENCY_ID", "CUSTOMER_ID = ?", customerId);
		return id <= 0 ? null : new InvoiceFrequency(id);
	}

	/** Adds the activity for the customer (and product line when given) unless defined; customer-wide without a product line. */
	@Override
	public boolean addNotDefinedCustActiv(long customerId, long plcId, long defaultActivityId) throws ServerArchipelException {
		// The activity is bound twice too, so with an activity of 0 or less any existing row of
		// the customer, or of the line, counts as defined.
		if (queryLong("select count(*) from CUSTOMERACTIVITIES where " + OF_PLC + " and (ACTIVITY_ID = ? or ? <= 0)", customerId, plcId, plcId, defaultActivityId,
				defaultActivityId) > 0) {
			return false;
		}
		if (plcId <= 0) {
			// Without a product line, a single customer-wide row is inserted. It takes the
			// smallest processing and invoicing unit ids among the customer's rows; when the
			// customer has no rows yet, those subqueries give NULL.
			return execute("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values"
					+ " (CUSTOMERACTIVITIES_SEQ.nextval, ?, ?, (select min(PROCESSBUSINESSUNIT_ID) from CUSTOMERACTIVITIES where CUSTOMER_ID = ?),"
					+ " (select min(INVOICEBUSINESSUNIT_ID) from CUSTOMERACTIVITIES where CUSTOMER_ID = ?))", customerId, defaultActivityId, customerId, customerId) > 0;
		}
		// With a product line, the row is built from that line and copies its product and invoice
		// frequency. If the line does not exist, nothing is inserted and false is returned.
		return execute("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, ACTIVITY_ID,"
				+ " PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) select CUSTOMERACTIVITIES_SEQ.nextval, ?, ?, P.PRODUCT_ID, ?,"
				+ " (select min(PROCESSBUSINESSUNIT_ID) from CUSTOMERACTIVITIES where CUSTOMER_ID = ?), (select min(INVOICEBUSINESSUNIT_ID) from"
				+ " CUSTOMERACTIVITIES where CUSTOMER_ID = ?), P.INVOICEFREQUENCY_ID from PRODUCTLISTPERCUSTOMER P where P.PRODUCTLISTPERCUSTOMER_ID = ?",
				customerId, plcId, defaultActivityId, customerId, customerId, plcId) > 0;
	}

	@Override
	public boolean isDefinedCustomerActivity(long customerId, long productId, long activityId, long internalBuId, boolean globalDefaultInternalBU)
			throws ServerArchipelException {
		// An internal unit of 0 or less matches any internal unit, a missing one included.
		return queryLong("select count(*) from CUSTOMERACTIVITIES where " + OF_PRODUCT + " and ACTIVITY_ID = ? and (INTERNALPROCESSINGBU_ID = ? or ? <= 0)",
				customerId, productId, productId, activityId, internalBuId, internalBuId) > 0;
	}

	@Override
	public boolean isDefinedCustomerActivity(long customerId, long productId, long buId, long plantId, long plantDepartmentId)
			throws ServerArchipelException {
		// Processing unit and plant department are optional filters, each turned off at 0 or less.
		return queryLong("select count(*) from CUSTOMERACTIVITIES where " + OF_PRODUCT + " and (PROCESSBUSINESSUNIT_ID = ? or ? <= 0)"
				+ " and (PLANTDEPARTMENT_ID = ? or ? <= 0)", customerId, productId, productId, buId, buId, plantDepartmentId, plantDepartmentId) > 0;
	}

	@Override
	public boolean isDefinedCustomerActivityPerPlant(long customerId, long productId, long buId, long plantId) throws ServerArchipelException {
		// A row matches when its processing unit is the given unit or any unit of the given plant.
		// The join leaves out rows that have no processing unit.
		return queryLong("select count(*) from CUSTOMERACTIVITIES CA, BUSINESSUNIT B where CA.CUSTOMER_ID = ? and CA.PRODUCT_ID = ?"
				+ " and B.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID and (B.BUSINESSUNIT_ID = ? or B.PLANT_ID = ?)", customerId, productId, buId, plantId) > 0;
	}

	@Override
	public boolean isInvoicedIntoOneInvBU(long customerId, long productId, long activityId, long invoiceBu) throws ServerArchipelException {
		// True when no row of the product is invoiced by another unit; rows with no invoicing unit
		// fail the <> test and are not counted.
		return queryLong("select count(distinct INVOICEBUSINESSUNIT_ID) from CUSTOMERACTIVITIES where " + OF_PRODUCT + " and INVOICEBUSINESSUNIT_ID <> ?",
				customerId, productId, productId, invoiceBu) == 0;
	}

	@Override
	public void updateCustomerActivities(ArrayList customerActivities, Date changeDate, long customerId) throws ServerArchipelException {
		storeAllBy("CUSTOMER_ID", customerId, customerActivities);
	}

	@Override
	public long getInvoicedBUForPrintQueueResidentialLabels(long customerId, long plcId) throws ServerArchipelException {
		return first("INVOICEBUSINESSUNIT_ID", OF_PLC, customerId, plcId, plcId);
	}

	@Override
	public ArrayList getProcessBUCodeForProduct(long customerId, long plcId) throws ServerArchipelException {
		ArrayList<String> al = new ArrayList<>();
		// One extra query per unit reads its code; the codes follow the order of units, which is
		// not sorted.
		for (BusinessUnit bu : units("PROCESSBUSINESSUNIT_ID", OF_PLC, customerId, plcId, plcId)) {
			al.add(queryString("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", bu.getID()));
		}
		return al;
	}

	@Override
	public long getProcessBUForWeighingCategory(long customerId, long weighingCategoryId) throws ServerArchipelException {
		return first("PROCESSBUSINESSUNIT_ID", "CUSTOMER_ID = ? and WEIGHINGCATEGORY_ID = ?", customerId, weighingCategoryId);
	}

	/** Whether an activity of the customer is invoiced by another business unit than the given one. */
	@Override
	public boolean isInvoicedByDifferentBU(long customerId, long invoiceBuId) throws ServerArchipelException {
		// Rows with no invoicing unit are not counted, since NULL never passes <>.
		return queryLong("select count(*) from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID <> ?", customerId, invoiceBuId) > 0;
	}

	/** The customer's activity that takes the charges not related to an activity; null when none (its caller passes the customer). */
	@Override
	public CustomerActivities getCustomerActivityIncludeNotRelated(long customerId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ? and INCLUDENOTACTIVITYRELCHARGES = 'Y' order by CUSTOMERACTIVITIES_ID", customerId);
	}

	@Override
	public ArrayList getAllCustomerActivitiesExtraInfo(long customerId) throws ServerArchipelException {
		return getAllCustomerActivities(customerId);
	}

	@Override
	public ArrayList getAllCustomerActivitiesExtraInfo(long customerId, long plcId, boolean sortByProduct) throws ServerArchipelException {
		// Sorting by product first groups the rows per product, then by activity.
		return query(getSelect() + " where " + OF_PLC + (sortByProduct ? " order by PRODUCT_ID, ACTIVITY_ID" : " order by ACTIVITY_ID"),
				customerId, plcId, plcId);
	}

	@Override
	public boolean sameCutOffDate(long customerId) throws ServerArchipelException {
		// count(distinct) ignores NULL, so rows that mix one date with no date still count as one
		// date; a customer with no rows gives 0, which is true.
		return queryLong("select count(distinct CUTOFFDATE) from CUSTOMERACTIVITIES where CUSTOMER_ID = ?", customerId) <= 1;
	}

	@Override
	public BusinessUnit getInternalBUForProduct(long customerId, long plcId, long activityId) throws ServerArchipelException {
		return unit(first("INTERNALPROCESSINGBU_ID", OF_PLC + " and (ACTIVITY_ID = ? or ? <= 0)", customerId, plcId, plcId, activityId, activityId));
	}

	/**
	 * Its caller passes customer, product and processing business unit: the internal processing
	 * unit (id -1 when none) and the invoice unit of the customer's activity of the product.
	 */
	@Override
	public ArrayList<BusinessUnit> getInternalAndInvBUForProduct(long customerId, long productId, long processBuId) throws ServerArchipelException {
		String where = "CUSTOMER_ID = ? and (" + PRODUCT_ACTIVITY + ") and (PROCESSBUSINESSUNIT_ID = ? or ? <= 0)";
		ArrayList<BusinessUnit> al = new ArrayList<>();
		// The internal unit is wrapped directly, so none yields a unit with id -1, while the
		// invoice unit goes through unit and becomes null. Each read takes the lowest-id row where
		// its own column is set, so the two units may come from different rows.
		al.add(new BusinessUnit(first("INTERNALPROCESSINGBU_ID", where, customerId, productId, productId, processBuId, processBuId)));
		al.add(unit(first("INVOICEBUSINESSUNIT_ID", where, customerId, productId, productId, processBuId, processBuId)));
		return al;
	}

	@Override
	public ArrayList getCutOffDateAndInvoicingBU(long customerId) throws ServerArchipelException {
		return list("CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID is not null", customerId);
	}

	@Override
	public List<BusinessUnit> getAllBUForGeneralPoolItem(long customerId, long plantId, long generalpoolitemId) throws ServerArchipelException {
		return units("PROCESSBUSINESSUNIT_ID", "CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)",
				customerId, plantId);
	}

	/** The earliest cut-off date of the customer's activities for the packing note lines' product lines (and the customer-wide ones). */
	@Override
	public Date getMinCutOffDateForPackingNote(List poList, long customerId) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		params.add(customerId);
		// Starting the list with "0" keeps the IN clause valid when no line has a product line.
		// Each line that has one adds a placeholder: two such lines give "0, ?, ?" with customer,
		// id1 and id2 as parameters.
		StringBuilder in = new StringBuilder("0");
		for (Object o : poList == null ? new ArrayList<>() : poList) {
			// Each element must be a packing note line; any other type fails the cast.
			ProductListPerCustomer plpc = ((obvatia.bl.delivery.PackingNoteLine) o).getProductListPerCustomer();
			if (plpc != null) {
				in.append(", ?");
				params.add(plpc.getID());
			}
		}
		// Rows without a product line are customer-wide and always take part.
		String d = queryString("select min(CUTOFFDATE) from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and (PRODUCTLISTPERCUSTOMER_ID is null or PRODUCTLISTPERCUSTOMER_ID in ("
				+ in + "))", params.toArray());
		return d == null ? null : Date.valueOf(d.substring(0, 10));
	}

	@Override
	public ArrayList getAllInternalRelatedBU(long customerId, long plcId) throws ServerArchipelException {
		return units("INTERNALPROCESSINGBU_ID", OF_PLC, customerId, plcId, plcId);
	}

	@Override
	public BusinessUnit getInternalBUForProduct(long customerId, long plcId) throws ServerArchipelException {
		return getInternalBUForProduct(customerId, plcId, -1);
	}

	@Override
	public ArrayList getAllProcessingBUForCustomerSoiledPLPC(Date beginCutoffDate, long customerId) throws ServerArchipelException {
		// Rows with no cut-off date count as still open and are kept.
		return units("PROCESSBUSINESSUNIT_ID", "CUSTOMER_ID = ? and (CUTOFFDATE is null or CUTOFFDATE >= ?)", customerId, beginCutoffDate);
	}

	@Override
	public BusinessUnit getProcessingBUFOrWebLabelPrinter(long customerID, long plcId) throws ServerArchipelException {
		// An id of 0 or less from the lookup becomes null.
		return unit(getProcessBUForProduct(customerID, plcId));
	}

	/** The plant department of the customer's activity of the product; its caller passes product, then customer. */
	@Override
	public PlantDepartment getCustProductPlantDepartForInternal(long productId, long customerId) throws ServerArchipelException {
		// The arguments are reordered here because OF_PRODUCT binds the customer first.
		long id = first("PLANTDEPARTMENT_ID", OF_PRODUCT, customerId, productId, productId);
		return id <= 0 ? null : new PlantDepartment(id);
	}

	/** Whether an activity of the customer is processed by the unit and calculated internally by the other. */
	@Override
	public boolean hasCustomerActivitiesProcessedAndInternal(long customerId, long processBuId, long internalBuId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ? and INTERNALPROCESSINGBU_ID = ?",
				customerId, processBuId, internalBuId) > 0;
	}

	@Override
	public long getPlantIDForProcessingBUForPLPC(long plcId) throws ServerArchipelException {
		// The processing unit found for the line, -1 when none, goes straight into the plant
		// query.
		return queryLong("select B.PLANT_ID from BUSINESSUNIT B where B.BUSINESSUNIT_ID = ?", getProcessBUForPLPC(plcId));
	}

	@Override
	public long getPlantIDForProcessingBUForCustomer(long customerId) throws ServerArchipelException {
		return queryLong("select B.PLANT_ID from BUSINESSUNIT B where B.BUSINESSUNIT_ID = ?", first("PROCESSBUSINESSUNIT_ID", "CUSTOMER_ID = ?", customerId));
	}

	@Override
	public boolean doesAllBUinUsedHaveNewActivity(long plcId, long newPLCID, long customerID) throws ServerArchipelException {
		// Counts the rows of the old line whose processing unit has no row on the new line; zero
		// means every unit is covered. A row of the old line with no processing unit can never be
		// matched, so it makes the result false.
		return queryLong("select count(*) from CUSTOMERACTIVITIES O where O.CUSTOMER_ID = ? and O.PRODUCTLISTPERCUSTOMER_ID = ? and not exists (select 1"
				+ " from CUSTOMERACTIVITIES N where N.PRODUCTLISTPERCUSTOMER_ID = ? and N.PROCESSBUSINESSUNIT_ID = O.PROCESSBUSINESSUNIT_ID)",
				customerID, plcId, newPLCID) == 0;
	}

	/**
	 * When the customer's activity moves from the old processing business unit to the new one: its product lines
	 * (by line, or by product for an activity row without a line) rented out by the old unit are rented out by the new one.
	 */
	@Override
	public void updateRentBusinessUnit(long newProcessBu, long customerId, long activityId, long oldProcessBu) throws ServerArchipelException {
		// SQL "and" binds before "or": an activity row counts when it belongs to the line, or has
		// no line and belongs to the product.
		execute("update PRODUCTLISTPERCUSTOMER P set RENTBUSINESSUNIT_ID = ? where CUSTOMER_ID = ? and RENTBUSINESSUNIT_ID = ? and exists (select 1 from"
				+ " CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = P.CUSTOMER_ID and CA.ACTIVITY_ID = ? and (CA.PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID"
				+ " or CA.PRODUCTLISTPERCUSTOMER_ID is null and CA.PRODUCT_ID = P.PRODUCT_ID))", newProcessBu, customerId, oldProcessBu, activityId);
	}

	@Override
	public long getCustActivityBURentForCustomerAndProduct(long customerId, long productId) throws ServerArchipelException {
		// When several lines of the customer hold the product, the highest rent unit id is taken.
		return queryLong("select max(RENTBUSINESSUNIT_ID) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ?", customerId, productId);
	}

	@Override
	public BusinessUnit getInternalProcessBUForPWBProduct(long productId) throws ServerArchipelException {
		return unit(first("INTERNALPROCESSINGBU_ID", "PRODUCT_ID = ?", productId));
	}

	@Override
	public Date getCutOffDateForProduct(long customerId, long productId) throws ServerArchipelException {
		String d = queryString("select max(CUTOFFDATE) from CUSTOMERACTIVITIES where " + OF_PRODUCT, customerId, productId, productId);
		return d == null ? null : Date.valueOf(d.substring(0, 10));
	}

	@Override
	public ArrayList<Activity> getAllActiveActivitiesPerCustomers(ArrayList<Long> weighingCategoryIdsAL, long plantId, long buId) throws ServerArchipelException {
		ArrayList<CustomerActivities> cas = new ArrayList<>();
		for (long wc : weighingCategoryIdsAL) {
			// Categories are queried one by one, with no customer filter, so rows of all customers
			// are pooled before the activities are made distinct.
			cas.addAll(list("WEIGHINGCATEGORY_ID = ? and (PROCESSBUSINESSUNIT_ID = ? or ? <= 0) and (ACTIVE is null or ACTIVE <> 'N')", wc, buId, buId));
		}
		return activities(cas);
	}

	/** The processing business units of the customer's activities. */
	@Override
	public ArrayList<BusinessUnit> getCustomerActivitiesBUsForResidential(long customerId) throws ServerArchipelException {
		return units("PROCESSBUSINESSUNIT_ID", "CUSTOMER_ID = ?", customerId);
	}

	@Override
	public void createCustomerActivitiesForDestinationPLPC(ProductListPerCustomer destPLC, long plcId) throws SQLException {
		try {
			// The source line's rows are read first. Each is then copied by its id into a new row
			// on the destination line, which takes the destination's customer, line and product
			// and keeps the activity, units and invoice frequency. Cut-off date and the other
			// columns are not copied.
			for (CustomerActivities ca : list("PRODUCTLISTPERCUSTOMER_ID = ?", plcId)) {
				execute("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, ACTIVITY_ID,"
						+ " PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, INTERNALPROCESSINGBU_ID) select CUSTOMERACTIVITIES_SEQ.nextval,"
						+ " ?, ?, ?, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, INTERNALPROCESSINGBU_ID"
						+ " from CUSTOMERACTIVITIES where CUSTOMERACTIVITIES_ID = ?", destPLC.getCustomer().getID(), destPLC.getID(),
						destPLC.getProduct().getID(), ca.getID());
			}
		} catch (ServerArchipelException e) {
			// The method declares SQLException, so the repository exception is wrapped to fit it.
			throw new SQLException(e);
		}
	}

	@Override
	public boolean areThereCustomerActivitiesNotInvoced(long customerId, Date cutOffDate) throws ServerArchipelException {
		// Builds the full list only to test whether it is empty.
		return !getCustomerActivitiesNotInvoced(customerId, cutOffDate).isEmpty();
	}

	@Override
	public ArrayList<CustomerActivities> getCustomerActivitiesNotInvoced(long customerId, Date cutOffDate) throws ServerArchipelException {
		// Rows with no cut-off date, or one before the given date, are not invoiced up to that
		// date.
		return list("CUSTOMER_ID = ? and (CUTOFFDATE is null or CUTOFFDATE < ?)", customerId, cutOffDate);
	}

	@Override
	public void updateCutOffDateForCustomerActivities(Date endCutOffDate, long customerId) throws ServerArchipelException {
		// Sets the same date on every row of the customer, after which sameCutOffDate reports
		// true.
		execute("update CUSTOMERACTIVITIES set CUTOFFDATE = ? where CUSTOMER_ID = ?", endCutOffDate, customerId);
	}

	@Override
	public long getMinimumCutOffDateForCurrentBusinessUnit() throws ServerArchipelException {
		String d = queryString("select min(CUTOFFDATE) from CUSTOMERACTIVITIES");
		// Spans every row of the table, not one customer. With no cut-off date at all it returns
		// 0; otherwise it returns the start of that day in milliseconds, as java.sql.Date.valueOf
		// reads it in the default time zone.
		return d == null ? 0 : Date.valueOf(d.substring(0, 10)).getTime();
	}

	/** The customer's first activity of the weighing category; null when none. */
	@Override
	public CustomerActivities getCustomerActivityForWeighingCategory(long customerId, long weighingCategoryId) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ? and WEIGHINGCATEGORY_ID = ? order by CUSTOMERACTIVITIES_ID", customerId, weighingCategoryId);
	}

	@Override
	public boolean existsCAIncludeNotActivityRelCharges(long customerId) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and INCLUDENOTACTIVITYRELCHARGES = 'Y'", customerId) > 0;
	}

	@Override
	public void setIncludeNotActivityRelCharges(long customerId, long activityId) throws ServerArchipelException {
		// One statement sets 'Y' on the chosen activity's rows and 'N' on every other row of the
		// customer; an activity the customer lacks clears the flag on all rows.
		execute("update CUSTOMERACTIVITIES set INCLUDENOTACTIVITYRELCHARGES = case when ACTIVITY_ID = ? then 'Y' else 'N' end where CUSTOMER_ID = ?",
				activityId, customerId);
	}

	@Override
	public boolean existsInvalidActivityForTransfer(long customerId, long productId) throws ServerArchipelException {
		// True when a row of the product lacks an activity or a processing unit.
		return queryLong("select count(*) from CUSTOMERACTIVITIES where " + OF_PRODUCT + " and (ACTIVITY_ID is null or PROCESSBUSINESSUNIT_ID is null)",
				customerId, productId, productId) > 0;
	}

	@Override
	public List<BusinessUnit> getAllProcessingBUForCustomer(long customerId) throws ServerArchipelException {
		return units("PROCESSBUSINESSUNIT_ID", "CUSTOMER_ID = ?", customerId);
	}

	@Override
	public List<CustomerActivities> getCustomerActivitiesForUniqueCurtain(String weighingCategoryCode) throws ServerArchipelException {
		// The category is matched by code, and the rows span all customers.
		return list("WEIGHINGCATEGORY_ID in (select WEIGHINGCATEGORY_ID from WEIGHINGCATEGORY where CODE = ?)", weighingCategoryCode);
	}

	/** The processing business units of the plant whose activities the business unit calculates internally. */
	@Override
	public List<BusinessUnit> getProcessingBUForInternalCalcAndPlant(long internalBuId, long plantId) throws ServerArchipelException {
		// internalBuId is bound twice: once as the internal unit, and once to leave out rows that
		// the same unit also processes.
		return units("PROCESSBUSINESSUNIT_ID", "INTERNALPROCESSINGBU_ID = ? and PROCESSBUSINESSUNIT_ID <> ? and PROCESSBUSINESSUNIT_ID in (select BUSINESSUNIT_ID"
				+ " from BUSINESSUNIT where PLANT_ID = ?)", internalBuId, internalBuId, plantId);
	}

	@Override
	public boolean isCombinationAllowedForSameActivity(long customerId, long buId, long activityId, long plcId, long plantId, long activityRecyclingId)
			throws ServerArchipelException {
		// The recycling activity is always allowed. Any other activity is allowed when no row of
		// the customer, or of the line, has it processed by another unit; rows with no processing
		// unit are not counted.
		return activityId == activityRecyclingId || queryLong("select count(*) from CUSTOMERACTIVITIES where " + OF_PLC
				+ " and ACTIVITY_ID = ? and PROCESSBUSINESSUNIT_ID <> ?", customerId, plcId, plcId, activityId, buId) == 0;
	}

	@Override
	public boolean isMultipleInternalBUAllowed(long customerId, long plcId, long plantId) throws ServerArchipelException {
		// True when the customer's rows, or the line's rows, have at most one distinct internal
		// unit.
		return getAllInternalRelatedBU(customerId, plcId).size() <= 1;
	}

	@Override
	public List<CustomerActivities> getAllCustomerActivitiesProcessedByPlantId(long customerId, long plcId) throws ServerArchipelException {
		return list(OF_PLC + " and PROCESSBUSINESSUNIT_ID is not null", customerId, plcId, plcId);
	}

	@Override
	public BusinessUnit getProcessingBUForCustomer(long customerId, boolean isInternal) throws ServerArchipelException {
		// The flag chooses which column is read: the unit of the lowest-id row where it is set, or
		// null when none.
		return unit(first(isInternal ? "INTERNALPROCESSINGBU_ID" : "PROCESSBUSINESSUNIT_ID", "CUSTOMER_ID = ?", customerId));
	}

	@Override
	public List<Long> getProcessBUForCustomerAndProduct(long customerId, long plcId) throws ServerArchipelException {
		// Unlike units, this returns the plain ids, distinct and in no set order.
		return queryIDs("select distinct PROCESSBUSINESSUNIT_ID from CUSTOMERACTIVITIES where " + OF_PLC + " and PROCESSBUSINESSUNIT_ID is not null",
				customerId, plcId, plcId);
	}
}
