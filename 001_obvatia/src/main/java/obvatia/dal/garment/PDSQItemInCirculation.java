/*
 * Writes and reads the weekly status quo of garments at customers. createSQItemsInCirculation and
 * createSQWearers take a snapshot of the wearer inventories, and of the active wearers per
 * function, for one status quo header. Each first deletes what an earlier run for the same
 * business unit and week left behind. The readers select rows by customer, employment or product
 * and compare weeks through the integer code that yearWeek builds from a date. That code sorts in
 * calendar order, so ranges and maxima over it follow the weeks. The two nested mappers use the
 * same query machinery for the wearer and set tables.
 */
package obvatia.dal.garment;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * Status quo of garments in circulation (SQITEMINCIRCULATION): per status quo week (YEARWEEK =
 * year * 100 + week), customer, distribution point, wearer employment and product size, what
 * was in circulation and what the wearers may have.
 */
@Repository
public class PDSQItemInCirculation extends MappedPD<SQItemInCirculation> implements IPDSQItemInCirculation {

	public PDSQItemInCirculation() {
		super(SQItemInCirculation.class);
	}

	/** The status quo week of the date (its week and week year, as the invoice lines count them). */
	private static int yearWeek(java.util.Date date) {
		// A week number of 5 in week year N gives N*100 + 5. Codes therefore sort by year and then
		// by week, and a between over two codes covers every week in between.
		return ABSDateUtils.getYearNumberOfWeek(date) * 100 + ABSDateUtils.getWeekNumber(date);
	}

	/** The customer's last status quo week on or before the date. */
	private static final String LAST_WEEK = "(select max(YEARWEEK) from SQITEMINCIRCULATION where CUSTOMER_ID = ? and YEARWEEK <= ?)";

	@Override
	public int getInCircInventoryForCustomer(long customerID, Date date) throws ServerArchipelException {
		// The customer ID is bound twice, once for the outer filter and once for LAST_WEEK's
		// subquery. If the customer has no week on or before the date, the max is null and matches
		// no row, so NVL returns 0.
		return (int) queryLong("select NVL(sum(TOTALCIRCINV), 0) from SQITEMINCIRCULATION where CUSTOMER_ID = ? and YEARWEEK = " + LAST_WEEK,
				customerID, customerID, yearWeek(date));
	}

	@Override
	public int getMaxInventoryForCustomer(long customerID, Date date) throws ServerArchipelException {
		return (int) queryLong("select NVL(sum(MAXINV), 0) from SQITEMINCIRCULATION where CUSTOMER_ID = ? and YEARWEEK = " + LAST_WEEK,
				customerID, customerID, yearWeek(date));
	}

	/** The weekly records of the product list entry's product in the period (at the distribution point given, if any). */
	@Override
	public ArrayList getAllRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date start, Date end, Object distributionPointID)
			throws ServerArchipelException {
		// A null distribution point becomes -1, and the "? <= 0" test in the query then drops the
		// filter, as it does for any ID of 0 or less.
		long dp = distributionPointID == null ? -1 : ((Number) distributionPointID).longValue();
		// dp fills both placeholders of the optional filter, and the two dates are turned into
		// week codes for the between.
		return query(getSelect() + " where CUSTOMER_ID = ? and PRODUCT_ID = ? and YEARWEEK between ? and ? and (? <= 0 or DISTRIBUTIONPOINT_ID = ?)"
				+ " order by YEARWEEK", plpc.getCustomer().getID(), plpc.getProduct().getID(), yearWeek(start), yearWeek(end), dp, dp);
	}

	/** The largest quantity in circulation of a week of the period. */
	@Override
	public int getRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date start, Date end, Object distributionPointID)
			throws ServerArchipelException {
		// An empty period returns 0.
		int max = 0;
		java.util.Map<Integer, Integer> perWeek = new java.util.HashMap<>();
		for (Object o : getAllRealQtyInCirculationPerPLPC(plpc, start, end, distributionPointID)) {
			SQItemInCirculation sq = (SQItemInCirculation) o;
			// Rows are summed per week as they arrive, and the largest running sum is kept. With
			// two rows of week A (3 and 4) and one of week B (5), the sums seen are 3, 7 and 5, so
			// the result is 7.
			max = Math.max(max, perWeek.merge(sq.getYearWeek(), sq.getTotalCircInv(), Integer::sum));
		}
		return max;
	}

	/** The employment's record of the product size for the week, else its last one before it. */
	@Override
	public SQItemInCirculation getCurrentOrPreviousRecord(SQProcessHelper helper, int year, int week, WearerEmployment wemp, long wearerEmploymentID,
			long distributionPointID, long productID, long sizeID, long finishingMethodID, boolean flag, long invoiceBusinessUnitID, ArrayList sizesAlreadyInvoiced,
			boolean firstWeekMonthlyInvoice, boolean useReferenceSQItems, Date startDate, Date endDate) throws ServerArchipelException {
		// A size ID of 0 or less matches any size. The week code is built as in yearWeek, and rows
		// come back latest week first, so the first row is the week's own record or the last one
		// before it.
		return queryOne(getSelect() + " where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ? and (? <= 0 or SIZEDEFINITION_ID = ?) and YEARWEEK <= ?"
				+ " order by YEARWEEK desc", wearerEmploymentID, productID, sizeID, sizeID, year * 100 + week);
	}

	/** The records of the customer's last status quo on or before the date (garments still at the customer when it is lost). */
	@Override
	public ArrayList<SQItemInCirculation> getLinesToRecordLostCustomer(long customerID, Date date) throws ServerArchipelException {
		// Only the rows of that last week that still show garments in circulation are taken.
		return query(getSelect() + " where CUSTOMER_ID = ? and YEARWEEK = " + LAST_WEEK + " and TOTALCIRCINV > 0 order by SQITEMINCIRCULATION_ID",
				customerID, customerID, yearWeek(date));
	}

	@Override
	public ArrayList<SQItemInCirculation> getCustomerRecordsForPeriod(long customerID, java.util.Date start, java.util.Date end) throws ServerArchipelException {
		return query(getSelect() + " where CUSTOMER_ID = ? and YEARWEEK between ? and ? order by YEARWEEK, SQITEMINCIRCULATION_ID", customerID,
				yearWeek(start), yearWeek(end));
	}

	/** The counts of active wearers per function of a status quo (SQWEARER). */
	private static final class Wearers extends MappedPD<obvatia.bl.garment.SQWearer> {
		Wearers() {
			super(obvatia.bl.garment.SQWearer.class);
		}
	}

	@Override
	public ArrayList<obvatia.bl.garment.SQWearer> getSQWearersForPeriod(long customerID, java.util.Date start, java.util.Date end) throws ServerArchipelException {
		// A separate mapper is needed because this class's own mapping is for SQITEMINCIRCULATION.
		// The nested one lets getSelect and query produce SQWearer objects.
		Wearers wearers = new Wearers();
		// The customer is reached through its departments' distribution points. Headers are chosen
		// by YEAR_*100+WEEK, the same code yearWeek builds for the two dates.
		return wearers.query(wearers.getSelect() + " S where S.DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D"
				+ " where D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ?) and S.STATUSQUOHEADER_ID in (select H.STATUSQUOHEADER_ID from STATUSQUOHEADER H"
				+ " where H.YEAR_ * 100 + H.WEEK between ? and ?) order by S.STATUSQUOHEADER_ID, S.SQWEARER_ID", customerID, yearWeek(start), yearWeek(end));
	}

	/** Removes the rows of the table that an earlier status quo of the header's business unit and week wrote. */
	private static void removeEarlierOfWeek(String table, obvatia.bl.garment.StatusQuoHeader sq) throws ServerArchipelException {
		// Deletes the rows of every header with the same business unit, year and week, including
		// the given header. Running the same week again therefore replaces its rows instead of
		// adding a second set.
		execute("delete from " + table + " where STATUSQUOHEADER_ID in (select STATUSQUOHEADER_ID from STATUSQUOHEADER where PROCESSBUSINESSUNIT_ID = ?"
				+ " and YEAR_ = ? and WEEK = ?)", sq.getProcessBusinessUnit().getID(), sq.getYear(), sq.getWeek());
	}

	@Override
	public int createSQItemsInCirculation(obvatia.bl.garment.StatusQuoHeader sq) throws ServerArchipelException {
		// This has to come before the insert: the new rows carry this header's ID, which the
		// delete's subquery also matches, so deleting afterwards would remove them too.
		removeEarlierOfWeek("SQITEMINCIRCULATION", sq);
		Date date = sq.getStatusQuoDate();
		// MAXINV is kept only when both the inventory line and the wearer are active on the status
		// quo date. Each must have no active date or one on or before it, and no inactive date or
		// one after it. A wearer made inactive on that very date gets MAXINV 0 but keeps
		// TOTALCIRCINV. Activities are matched by absolute value, and only customers with an
		// activity of the process business unit count. Lines where both quantities are zero are
		// skipped. The result is what execute returns for the insert.
		return execute("insert into SQITEMINCIRCULATION (SQITEMINCIRCULATION_ID, STATUSQUOHEADER_ID, YEARWEEK, CUSTOMER_ID, DISTRIBUTIONPOINT_ID,"
				+ " WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, SIZEDEFINITION, FINISHINGMETHOD_ID, FINISHINGMETHOD, TOTALCIRCINV, MAXINV,"
				+ " QTYRENTEDPERPIECE, BEYONDLIFETIMECIRC, SYSTEMUSER_ID, TIMESTAMP)"
				+ " select SQITEMINCIRCULATION_SEQ.nextval, ?, ?, D.CUSTOMER_ID, B.DISTRIBUTIONPOINT_ID, B.WEAREREMPLOYMENT_ID, A.PRODUCT_ID,"
				+ " A.SIZEDEFINITION_ID, S.CODE, A.FINISHINGMETHOD_ID, FM.CODE, NVL(A.CIRCINVENTORY, 0),"
				+ " case when (A.DATEACTIVE is null or A.DATEACTIVE <= ?) and (A.DATEINACTIVE is null or A.DATEINACTIVE > ?)"
				+ " and (W.DATEACTIVE is null or W.DATEACTIVE <= ?) and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?)"
				+ " then NVL(A.MAXINVENTORY, 0) else 0 end, NVL(A.CIRCINVENTORY, 0), 0, ?, ?"
				+ " from WEARERINVENTORY A join WEAREREMPLOYMENT B on B.WEAREREMPLOYMENT_ID = A.WEAREREMPLOYMENT_ID"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID join DISTRIBUTIONPOINT C on C.DISTRIBUTIONPOINT_ID = B.DISTRIBUTIONPOINT_ID"
				+ " join DEPARTMENT D on D.DEPARTMENT_ID = C.DEPARTMENT_ID join PRODUCT E on E.PRODUCT_ID = A.PRODUCT_ID"
				+ " join PRODUCTGROUP F on F.PRODUCTGROUP_ID = E.PRODUCTGROUP_ID"
				+ " join CUSTOMERACTIVITIES G on abs(G.ACTIVITY_ID) = abs(F.ACTIVITY_ID) and G.CUSTOMER_ID = D.CUSTOMER_ID"
				+ " left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID"
				+ " left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID"
				+ " where G.PROCESSBUSINESSUNIT_ID = ? and (NVL(A.CIRCINVENTORY, 0) > 0 or NVL(A.MAXINVENTORY, 0) > 0)",
				sq.getID(), sq.getYear() * 100 + sq.getWeek(), date, date, date, date, getSysUserID(),
				new java.sql.Timestamp(System.currentTimeMillis()), sq.getProcessBusinessUnit().getID());
	}

	@Override
	public int createSQWearers(obvatia.bl.garment.StatusQuoHeader sq) throws ServerArchipelException {
		// Like the item snapshot, the old rows of the week go first so the new ones survive.
		removeEarlierOfWeek("SQWEARER", sq);
		Date date = sq.getStatusQuoDate();
		// Counts distinct wearers per distribution point and function. Only wearers with a
		// function and active on the status quo date count, for customers whose default business
		// unit, or their own business unit when that is null, is the process business unit.
		return execute("insert into SQWEARER (SQWEARER_ID, STATUSQUOHEADER_ID, DISTRIBUTIONPOINT_ID, WEARERFUNCTION_ID, ACTIVEWEARERSWITHFUNCTION,"
				+ " SYSTEMUSER_ID, TIMESTAMP) select SQWEARER_SEQ.nextval, ?, X.DISTRIBUTIONPOINT_ID, X.WEARERFUNCTION_ID, X.N, ?, ? from"
				+ " (select B.DISTRIBUTIONPOINT_ID, B.WEARERFUNCTION_ID, count(distinct B.WEARER_ID) N from WEAREREMPLOYMENT B"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID join DISTRIBUTIONPOINT C on C.DISTRIBUTIONPOINT_ID = B.DISTRIBUTIONPOINT_ID"
				+ " join DEPARTMENT D on D.DEPARTMENT_ID = C.DEPARTMENT_ID join CUSTOMER I on I.CUSTOMER_ID = D.CUSTOMER_ID"
				+ " where B.WEARERFUNCTION_ID is not null and NVL(I.DEFAULTBUSINESSUNIT_ID, I.BUSINESSUNIT_ID) = ?"
				+ " and (W.DATEACTIVE is null or W.DATEACTIVE <= ?) and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?)"
				+ " group by B.DISTRIBUTIONPOINT_ID, B.WEARERFUNCTION_ID) X",
				sq.getID(), getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()), sq.getProcessBusinessUnit().getID(), date, date);
	}

	/** The sets in circulation (SQSETINCIRCULATION). */
	private static final class Sets extends MappedPD<obvatia.bl.garment.SQSetInCirculation> {
		Sets() {
			super(obvatia.bl.garment.SQSetInCirculation.class);
		}
	}

	@Override
	public ArrayList<obvatia.bl.garment.SQSetInCirculation> getSetsInCirculation(long customerID) throws ServerArchipelException {
		Sets sets = new Sets();
		// Selects every set of an employment whose wearer belongs to the customer, with no filter
		// on week, in ID order.
		return sets.query(sets.getSelect() + " S where S.WEAREREMPLOYMENT_ID in (select B.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT B"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID where W.CUSTOMER_ID = ?) order by S.SQSETINCIRCULATION_ID", customerID);
	}
}
