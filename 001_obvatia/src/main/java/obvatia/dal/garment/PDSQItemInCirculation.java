package obvatia.dal.garment;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.exceptions.ServerArchipelException;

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

	private static int yearWeek(java.util.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR) * 100 + c.get(Calendar.WEEK_OF_YEAR);
	}

	/** The customer's last status quo week on or before the date. */
	private static final String LAST_WEEK = "(select max(YEARWEEK) from SQITEMINCIRCULATION where CUSTOMER_ID = ? and YEARWEEK <= ?)";

	@Override
	public int getInCircInventoryForCustomer(long customerID, Date date) throws ServerArchipelException {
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
		long dp = distributionPointID == null ? -1 : ((Number) distributionPointID).longValue();
		return query(getSelect() + " where CUSTOMER_ID = ? and PRODUCT_ID = ? and YEARWEEK between ? and ? and (? <= 0 or DISTRIBUTIONPOINT_ID = ?)"
				+ " order by YEARWEEK", plpc.getCustomer().getID(), plpc.getProduct().getID(), yearWeek(start), yearWeek(end), dp, dp);
	}

	/** The largest quantity in circulation of a week of the period. */
	@Override
	public int getRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date start, Date end, Object distributionPointID)
			throws ServerArchipelException {
		int max = 0;
		java.util.Map<Integer, Integer> perWeek = new java.util.HashMap<>();
		for (Object o : getAllRealQtyInCirculationPerPLPC(plpc, start, end, distributionPointID)) {
			SQItemInCirculation sq = (SQItemInCirculation) o;
			max = Math.max(max, perWeek.merge(sq.getYearWeek(), sq.getTotalCircInv(), Integer::sum));
		}
		return max;
	}

	/** The employment's record of the product size for the week, else its last one before it. */
	@Override
	public SQItemInCirculation getCurrentOrPreviousRecord(SQProcessHelper helper, int year, int week, WearerEmployment wemp, long wearerEmploymentID,
			long distributionPointID, long productID, long sizeID, long finishingMethodID, boolean flag, long invoiceBusinessUnitID, ArrayList sizesAlreadyInvoiced,
			boolean firstWeekMonthlyInvoice, boolean useReferenceSQItems, Date startDate, Date endDate) throws ServerArchipelException {
		return queryOne(getSelect() + " where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ? and (? <= 0 or SIZEDEFINITION_ID = ?) and YEARWEEK <= ?"
				+ " order by YEARWEEK desc", wearerEmploymentID, productID, sizeID, sizeID, year * 100 + week);
	}

	/** The records of the customer's last status quo on or before the date (garments still at the customer when it is lost). */
	@Override
	public ArrayList<SQItemInCirculation> getLinesToRecordLostCustomer(long customerID, Date date) throws ServerArchipelException {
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
		Wearers wearers = new Wearers();
		return wearers.query(wearers.getSelect() + " S where S.DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D"
				+ " where D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ?) and S.STATUSQUOHEADER_ID in (select H.STATUSQUOHEADER_ID from STATUSQUOHEADER H"
				+ " where H.YEAR_ * 100 + H.WEEK between ? and ?) order by S.STATUSQUOHEADER_ID, S.SQWEARER_ID", customerID, yearWeek(start), yearWeek(end));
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
		return sets.query(sets.getSelect() + " S where S.WEAREREMPLOYMENT_ID in (select B.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT B"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID where W.CUSTOMER_ID = ?) order by S.SQSETINCIRCULATION_ID", customerID);
	}
}
