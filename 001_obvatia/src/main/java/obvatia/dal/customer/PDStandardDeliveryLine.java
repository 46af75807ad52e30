package obvatia.dal.customer;

import java.io.FileWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.product.Activity;
import obvatia.bl.product.Product;
import obvatia.dal.Transaction;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.SqlRows;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Standard delivery lines (table STANDARDDELIVERYLINE): what a customer product line delivers to a
 * distribution point (its distribution point line) in a delivery scheme from DATEACTIVE up to (not
 * including) DATEINACTIVE, with its fixed rent quantity; the amounts per delivery day are in
 * STANDARDDELIVERYAMOUNT (DAY_ID), the parent is the standard delivery (STANDARDDELIVERY_ID).
 */
@Repository
public class PDStandardDeliveryLine extends MappedPD<StandardDeliveryLine> implements IPDStandardDeliveryLine {

	/** Lines (L) with their customer product line (C) and distribution point line (P). */
	private static final String JOIN = " join PRODUCTLISTPERCUSTOMER C on C.PRODUCTLISTPERCUSTOMER_ID = L.PRODUCTLISTPERCUSTOMER_ID"
			+ " left join PRODUCTLISTPERDISTRIBPOINT P on P.PRODUCTLISTPERDISTRIBPOINT_ID = L.PRODUCTLISTPERDISTRIBPOINT_ID";

	/**
	 * Active at a date (the date bound twice), or in a period (bound with the period's end, then
	 * its start).
	 */
	private static final String ACTIVE = " (L.DATEACTIVE is null or L.DATEACTIVE <= ?) and (L.DATEINACTIVE is null or L.DATEINACTIVE > ?)";

	/** Line of a customer product line, delivery scheme (any when 0 or less) and distribution point (any when 0 or less). */
	private static final String LINE = " L.PRODUCTLISTPERCUSTOMER_ID = ? and (? <= 0 or L.DELIVERYSCHEME_ID = ?) and (? <= 0 or P.DISTRIBUTIONPOINT_ID = ?)";

	/** Delivered on a day (ABS day of week). */
	private static final String ON_DAY = " exists (select 1 from STANDARDDELIVERYAMOUNT A where A.STANDARDDELIVERYLINE_ID = L.STANDARDDELIVERYLINE_ID and A.DAY_ID = ?)";

	/** The customer's lines: through the customer product line. */
	private static final String OF_CUSTOMER = " C.CUSTOMER_ID = ?";

	/** Products of an activity (product group's activity). */
	private static final String OF_ACTIVITY = " C.PRODUCT_ID in (select PR.PRODUCT_ID from PRODUCT PR join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = PR.PRODUCTGROUP_ID"
			+ " where PG.ACTIVITY_ID = ?)";

	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDProduct pdProduct;

	public PDStandardDeliveryLine() {
		super(StandardDeliveryLine.class, "STANDARDDELIVERYLINE", "deliveryScheme=DELIVERYSCHEME_ID",
				"productListPerDistrPoint=PRODUCTLISTPERDISTRIBPOINT_ID");
	}

	private ArrayList<StandardDeliveryLine> lines(String where, Object... params) throws ServerArchipelException {
		// Fragments start with a space, hence " where" without one. Lines come earliest start
		// first, then by id, and under Oracle's default ordering lines without DATEACTIVE come
		// last. Callers that take the first element get the earliest-starting line.
		return query(getSelect("L") + JOIN + " where" + where + " order by L.DATEACTIVE, L.STANDARDDELIVERYLINE_ID", params);
	}

	private boolean any(String where, Object... params) throws ServerArchipelException {
		// Uses the same JOIN, so fragments may refer to C and P here too.
		return SqlRows.exists("select 1 from STANDARDDELIVERYLINE L" + JOIN + " where" + where, params);
	}

	private static Date today() {
		// Taken anew at each call, so two calls in one query may differ by milliseconds.
		return new Date(System.currentTimeMillis());
	}

	private static Object id(Object o) {
		// null stays null so that the "? is null" tests in the SQL see it; otherwise o must be a
		// PersistentObject.
		return o == null ? null : ((obvatia.bl.PersistentObject) o).getID();
	}

	// ---- parent (standard delivery) ----

	@Override
	public ArrayList<StandardDeliveryLine> loadAll(long standardDeliveryID) throws ServerArchipelException {
		return new ArrayList<>(loadAllBy("STANDARDDELIVERY_ID", standardDeliveryID));
	}

	/**
	 * Children with an id above 0 are updated and the others created; each is then linked to the
	 * standard delivery by a separate update.
	 */
	@Override
	public void storeAll(long standardDeliveryID, List<? extends StandardDeliveryLine> children) throws ServerArchipelException {
		List<Long> keep = new ArrayList<>();
		for (StandardDeliveryLine child : children) {
			if (child.getID() > 0) {
				store(child);
			} else {
				create(child);
			}
			// child.getID() is read after create, so a new line is linked under the id create left
			// on the object.
			execute("update STANDARDDELIVERYLINE set STANDARDDELIVERY_ID = ? where STANDARDDELIVERYLINE_ID = ?", standardDeliveryID, child.getID());
			keep.add(child.getID());
		}
		// Lines of the standard delivery that are not among the children are removed with their
		// amounts and stops; an empty list removes them all.
		for (long id : queryIDs("select STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE where STANDARDDELIVERY_ID = ?", standardDeliveryID)) {
			if (!keep.contains(id)) {
				remove(id);
			}
		}
	}

	@Override
	public void removeAll(long standardDeliveryID) throws ServerArchipelException {
		for (long id : queryIDs("select STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE where STANDARDDELIVERY_ID = ?", standardDeliveryID)) {
			remove(id);
		}
	}

	/** A line goes with its amounts per day and its temporary stops. */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Amounts and temporary stops reference the line, so they are deleted before it.
		execute("delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ?", id);
		execute("delete from TEMPORARYDELIVERYSTOP where STANDARDDELIVERYLINE_ID = ?", id);
	}

	/** The lines of a customer product line (isLine) or of a standard delivery, with their per-day amounts when additional data is asked. */
	@Override
	public ArrayList<StandardDeliveryLine> loadAll(DTOStandardDeliveryLineLoadParameters pinp) throws ServerArchipelException {
		// With isLine the id is a customer product line, otherwise a standard delivery.
		ArrayList<StandardDeliveryLine> sdls = pinp.isLine() ? lines(" L.PRODUCTLISTPERCUSTOMER_ID = ?", pinp.getId()) : loadAll(pinp.getId());
		if (pinp.isLoadAditional()) {
			try {
				// plpcId is passed along, but fillAllAmounts does not read it.
				fillAllAmounts(sdls, pinp.getId());
			} catch (SQLException e) {
				obvatia.exceptions.ExceptionHandlerServer.handle(e);
			}
		}
		return sdls;
	}

	/** Sets on each line its amounts per delivery day (Doubles by day). */
	@Override
	public void fillAllAmounts(List<StandardDeliveryLine> sdls, long plpcId) throws SQLException {
		try {
			for (StandardDeliveryLine sdl : sdls) {
				ArrayList<Double> amounts = new ArrayList<>();
				// Amounts are listed in DAY_ID order and lose the day itself: days 1 and 3 become
				// positions 0 and 1. A null amount becomes 0.
				for (Object[] r : SqlRows.rows("select AMOUNT from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? order by DAY_ID", sdl.getID())) {
					amounts.add(r[0] == null ? 0d : ((Number) r[0]).doubleValue());
				}
				sdl.setAllAmounts(amounts);
			}
		} catch (ServerArchipelException e) {
			// Wrapped because the method declares only SQLException.
			throw new SQLException(e.getMessage(), e);
		}
	}

	// ---- lines of a customer product line ----

	@Override
	public boolean existsLinesForPLPC(long plpcId, boolean isInternal) throws ServerArchipelException {
		// isInternal does not change the check.
		return any(" L.PRODUCTLISTPERCUSTOMER_ID = ?", plpcId);
	}

	/** The lines of the customer product line active in the period. */
	@Override
	public ArrayList getSDLToInvoice(long plpcId, Date dateFrom, Date dateTo) throws ServerArchipelException {
		// Bound with the period's end, then its start. A line ending on 15 March (exclusive)
		// counts for 10 to 20 March but not for 15 to 20 March.
		return lines(" L.PRODUCTLISTPERCUSTOMER_ID = ? and" + ACTIVE, plpcId, dateTo, dateFrom);
	}

	/** As {@link #getSDLToInvoice(long, Date, Date)}; the invoice interval does not narrow the lines. */
	@Override
	public ArrayList getSDLToInvoice(long plpcId, Date dateFrom, Date dateTo, boolean isInternal, int invoiceInterval) throws ServerArchipelException {
		return getSDLToInvoice(plpcId, dateFrom, dateTo);
	}

	@Override
	public void updateSDLLifespan(long plpcId, Date lifespanStart, Date lifespanEnd) throws ServerArchipelException {
		// Sets both dates on every line of the customer product line, whatever its scheme or
		// distribution point.
		execute("update STANDARDDELIVERYLINE set DATEACTIVE = ?, DATEINACTIVE = ? where PRODUCTLISTPERCUSTOMER_ID = ?", lifespanStart, lifespanEnd, plpcId);
	}

	/** The delivery schemes of the customer product line's lines (DeliveryScheme objects). */
	@Override
	public ArrayList getAllDeliverySchemes(long plpcId) throws ServerArchipelException {
		return schemes(" L.PRODUCTLISTPERCUSTOMER_ID = ?", plpcId);
	}

	@Override
	public ArrayList getAllDeliverySchemes(long plpcId, Date validityDate) throws ServerArchipelException {
		return schemes(" L.PRODUCTLISTPERCUSTOMER_ID = ? and" + ACTIVE, plpcId, validityDate, validityDate);
	}

	private ArrayList<DeliveryScheme> schemes(String where, Object... params) throws ServerArchipelException {
		ArrayList<DeliveryScheme> al = new ArrayList<>();
		// Distinct, non-null schemes in id order. The fragment must not need C or P, since this
		// query has no JOIN.
		for (long id : queryIDs("select distinct L.DELIVERYSCHEME_ID from STANDARDDELIVERYLINE L where L.DELIVERYSCHEME_ID is not null and" + where + " order by 1", params)) {
			al.add(new DeliveryScheme(id));
		}
		return al;
	}

	@Override
	public int getNoOfDeliverySchemes(long plpcId) throws ServerArchipelException {
		return getAllDeliverySchemes(plpcId).size();
	}

	@Override
	public boolean existsStandardDeliveryForDeliveryScheme(long plpcId, long deliverySchemeId, long distributionPointId) throws ServerArchipelException {
		// LINE takes five values: the product line, the scheme twice and the distribution point
		// twice.
		return any(LINE, plpcId, deliverySchemeId, deliverySchemeId, distributionPointId, distributionPointId);
	}

	@Override
	public boolean existsStandardDeliveryForDeliverySchemeAndDay(long plpcId, long deliverySchemeId, long distributionPointId, long dayId) throws ServerArchipelException {
		// The day comes after the five LINE values, in the order of the fragments.
		return any(LINE + " and" + ON_DAY, plpcId, deliverySchemeId, deliverySchemeId, distributionPointId, distributionPointId, dayId);
	}

	@Override
	public boolean existsStandardDeliveryForStandardDeliveryLine(long plpcId, long dayId) throws ServerArchipelException {
		return any(" L.PRODUCTLISTPERCUSTOMER_ID = ? and" + ON_DAY, plpcId, dayId);
	}

	@Override
	public boolean existsStandardDeliveryForDeliverySchemeAndDayAndProduct(long plpcId, long deliverySchemeId, long distributionPointId, long dayId, long productId,
			long productSizeId) throws ServerArchipelException {
		return any(LINE + " and" + ON_DAY + " and C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ?", plpcId, deliverySchemeId, deliverySchemeId, distributionPointId,
				distributionPointId, dayId, productId, productSizeId);
	}

	@Override
	public ArrayList getStandardDeliveriesForDeliveryScheme(long plpcId, long deliverySchemeId, long distributionPointId) throws ServerArchipelException {
		return lines(LINE, plpcId, deliverySchemeId, deliverySchemeId, distributionPointId, distributionPointId);
	}

	@Override
	public ArrayList getStandardDeliveriesForDeliverySchemeAndDay(long plpcId, long deliverySchemeId, long distributionPointId, long dayId)
			throws ServerArchipelException {
		return getStandardDeliveriesForDeliverySchemeAndDay(plpcId, deliverySchemeId, distributionPointId, dayId, true);
	}

	/** Without deleted records only the lines not yet ended. */
	@Override
	public ArrayList getStandardDeliveriesForDeliverySchemeAndDay(long plpcId, long deliverySchemeId, long distributionPointId, long dayId, boolean withDeletedRecords)
			throws ServerArchipelException {
		// The parameter list must grow with the optional clause: six values without it, and today
		// as the seventh with it.
		return lines(LINE + " and" + ON_DAY + (withDeletedRecords ? "" : " and (L.DATEINACTIVE is null or L.DATEINACTIVE > ?)"), withDeletedRecords
				? new Object[] { plpcId, deliverySchemeId, deliverySchemeId, distributionPointId, distributionPointId, dayId }
				: new Object[] { plpcId, deliverySchemeId, deliverySchemeId, distributionPointId, distributionPointId, dayId, today() });
	}

	@Override
	public ArrayList getAllOverlapSDL(long plpcId, long deliverySchemeId, long distributionPointId, long dayId) throws ServerArchipelException {
		return getStandardDeliveriesForDeliverySchemeAndDay(plpcId, deliverySchemeId, distributionPointId, dayId, false);
	}

	/** The amount on the day of the line active at the date (0 when none). */
	@Override
	public int getStandardAmount(long plpcId, long deliverySchemeId, long distributionPointId, long dayId, Date date, boolean withDeleted) throws ServerArchipelException {
		// Sums over every matching line, so overlapping lines add up; withDeleted does not change
		// the query. A distribution point of 0 or less also keeps lines without a distribution
		// point line, since P is a left join.
		return (int) SqlRows.longValue("select nvl(sum(A.AMOUNT), 0) from STANDARDDELIVERYLINE L" + JOIN + " join STANDARDDELIVERYAMOUNT A on A.STANDARDDELIVERYLINE_ID ="
				+ " L.STANDARDDELIVERYLINE_ID where" + LINE + " and A.DAY_ID = ? and" + ACTIVE, plpcId, deliverySchemeId, deliverySchemeId, distributionPointId,
				distributionPointId, dayId, date, date);
	}

	@Override
	public long getAllSDLAmountInInterval(long plpcId, long deliverySchemeId, long distributionPointId, long dayId, Date intervalFrom, Date intervalUntil)
			throws ServerArchipelException {
		// A day of 0 or less sums all days. The interval is bound end first, then start.
		return SqlRows.longValue("select nvl(sum(A.AMOUNT), 0) from STANDARDDELIVERYLINE L" + JOIN + " join STANDARDDELIVERYAMOUNT A on A.STANDARDDELIVERYLINE_ID ="
				+ " L.STANDARDDELIVERYLINE_ID where" + LINE + " and (? <= 0 or A.DAY_ID = ?) and" + ACTIVE, plpcId, deliverySchemeId, deliverySchemeId, distributionPointId,
				distributionPointId, dayId, dayId, intervalUntil, intervalFrom);
	}

	@Override
	public int getAmountForStdDeliveryLine(long plpcId, long standardDelLineId) throws ServerArchipelException {
		return (int) SqlRows.longValue("select nvl(sum(A.AMOUNT), 0) from STANDARDDELIVERYAMOUNT A join STANDARDDELIVERYLINE L on L.STANDARDDELIVERYLINE_ID ="
				+ " A.STANDARDDELIVERYLINE_ID where L.PRODUCTLISTPERCUSTOMER_ID = ? and L.STANDARDDELIVERYLINE_ID = ?", plpcId, standardDelLineId);
	}

	/** Sets the day's amount to the average amount on the lines active from the date on; the number of lines changed. */
	@Override
	public int updateStdDelAmntForAvgCalculation(long plpcId, long deliverySchemeId, long distributionPointId, long dayId, int amount, int avgAmount, Date from)
			throws ServerArchipelException {
		// Only amount rows equal to amount are changed. Lines that ended on or before from are
		// left alone, while lines not yet started are included.
		return execute("update STANDARDDELIVERYAMOUNT set AMOUNT = ? where DAY_ID = ? and AMOUNT = ? and STANDARDDELIVERYLINE_ID in (select L.STANDARDDELIVERYLINE_ID from"
				+ " STANDARDDELIVERYLINE L" + JOIN + " where" + LINE + " and (L.DATEINACTIVE is null or L.DATEINACTIVE > ?))", avgAmount, dayId, amount, plpcId,
				deliverySchemeId, deliverySchemeId, distributionPointId, distributionPointId, from);
	}

	@Override
	public ArrayList getMatchingSDL(long plpcId, long deliverySchemeId, long distributionPointId, Date startDate) throws ServerArchipelException {
		return getMatchingSDL(plpcId, deliverySchemeId, distributionPointId, startDate, false);
	}

	/** The lines active at the date, with allFutureAndActives also those starting later. */
	@Override
	public ArrayList getMatchingSDL(long plpcId, long deliverySchemeId, long distributionPointId, Date date, boolean allFutureAndActives) throws ServerArchipelException {
		// With allFutureAndActives only the end is checked, so lines starting after the date are
		// included.
		return lines(LINE + " and" + (allFutureAndActives ? " (L.DATEINACTIVE is null or L.DATEINACTIVE > ?)" : ACTIVE), allFutureAndActives
				? new Object[] { plpcId, deliverySchemeId, deliverySchemeId, distributionPointId, distributionPointId, date }
				: new Object[] { plpcId, deliverySchemeId, deliverySchemeId, distributionPointId, distributionPointId, date, date });
	}

	/** The amounts today of the customer product line's active lines. */
	@Override
	public int getQtyToBeDeliveredForInscan(long plpcId) throws ServerArchipelException {
		return (int) SqlRows.longValue("select nvl(sum(A.AMOUNT), 0) from STANDARDDELIVERYLINE L join STANDARDDELIVERYAMOUNT A on A.STANDARDDELIVERYLINE_ID ="
				+ " L.STANDARDDELIVERYLINE_ID where L.PRODUCTLISTPERCUSTOMER_ID = ? and" + ACTIVE, plpcId, today(), today());
	}

	@Override
	public StandardDeliveryLine getStandardDeliveryLine(long plpcId, long deliverySchemeId, long distributionPointId, long dayId, Date validateFor)
			throws ServerArchipelException {
		// A day of 0 or less skips the day test; the first line by start date wins.
		ArrayList<StandardDeliveryLine> al = lines(LINE + " and (? <= 0 or" + ON_DAY + ") and" + ACTIVE, plpcId, deliverySchemeId, deliverySchemeId,
				distributionPointId, distributionPointId, dayId, dayId, validateFor, validateFor);
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public StandardDeliveryLine getStandardDeliveryLine(long plpcId, Date activeOn, boolean allFutureAndActives) throws ServerArchipelException {
		// 0 and 0 leave the scheme and the distribution point open.
		ArrayList<StandardDeliveryLine> al = getMatchingSDL(plpcId, 0, 0, activeOn, allFutureAndActives);
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public List<StandardDeliveryLine> getStandardDeliveryLineList(long plpcId, Date date) throws ServerArchipelException {
		return getMatchingSDL(plpcId, 0, 0, date, false);
	}

	@Override
	public ArrayList<StandardDeliveryLine> getAllSDLsFromPLPCMinimal(long plpcId, Date yw) throws ServerArchipelException {
		return getMatchingSDL(plpcId, 0, 0, yw, true);
	}

	/** The line of the customer product line active at the date in the delivery scheme of the order sequence (any when 0 or less). */
	@Override
	public StandardDeliveryLine getStandardDeliveryLineForDateAndDeliveryScheme(long plpcId, Date date, long orderSequence) throws ServerArchipelException {
		// orderSequence is bound as a delivery scheme id.
		ArrayList<StandardDeliveryLine> al = getMatchingSDL(plpcId, orderSequence, 0, date, false);
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public List<StandardDeliveryLine> getStandardDeliveryLineForPLPD(long plpdId, Date activeOn, boolean allFutureAndActives) throws ServerArchipelException {
		return allFutureAndActives ? lines(" L.PRODUCTLISTPERDISTRIBPOINT_ID = ? and (L.DATEINACTIVE is null or L.DATEINACTIVE > ?)", plpdId, activeOn)
				: lines(" L.PRODUCTLISTPERDISTRIBPOINT_ID = ? and" + ACTIVE, plpdId, activeOn, activeOn);
	}

	@Override
	public int getLineCountPerPLPDP(long plpdId) throws ServerArchipelException {
		return (int) queryLong("select count(*) from STANDARDDELIVERYLINE where PRODUCTLISTPERDISTRIBPOINT_ID = ?", plpdId);
	}

	@Override
	public boolean existsLinesForProductListDistributionPoint(long plpdId) throws ServerArchipelException {
		return getLineCountPerPLPDP(plpdId) > 0;
	}

	/** The line of the customer product line to start a mounting order from: the first one active today or later. */
	@Override
	public StandardDeliveryLine getDeliverySchemeForMountingOrder(long plpcId) throws ServerArchipelException {
		return getStandardDeliveryLine(plpcId, today(), true);
	}

	/** The standard delivery of that line; null when it has none. */
	@Override
	public StandardDelivery getStartDeliveryForConfirmMountingOrder(long plpcId) throws ServerArchipelException {
		// Takes the earliest-starting line that has a standard delivery and has not ended; an id
		// of 0 or less is taken as none.
		long id = queryLong("select L.STANDARDDELIVERY_ID from STANDARDDELIVERYLINE L where L.PRODUCTLISTPERCUSTOMER_ID = ? and L.STANDARDDELIVERY_ID is not null"
				+ " and (L.DATEINACTIVE is null or L.DATEINACTIVE > ?) order by L.DATEACTIVE", plpcId, today());
		if (id <= 0) {
			return null;
		}
		// The object carries only its id.
		StandardDelivery sd = new StandardDelivery();
		sd.setID(id);
		return sd;
	}

	@Override
	public void updateStartDateForConfirmMountingOrder(long plpcId, Date startDateMountingOrder) throws ServerArchipelException {
		// Moves the start of every line not ended by the new date, including lines that start
		// later.
		execute("update STANDARDDELIVERYLINE set DATEACTIVE = ? where PRODUCTLISTPERCUSTOMER_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > ?)", startDateMountingOrder,
				plpcId, startDateMountingOrder);
	}

	@Override
	public void updateStandardDeliveryLineLocation(long plpcId, String orderGroupId, String stopId) throws ServerArchipelException {
		// Applies to every line of the customer product line.
		execute("update STANDARDDELIVERYLINE set ORDERGROUPIDENT = ?, STOPIDENT = ? where PRODUCTLISTPERCUSTOMER_ID = ?", orderGroupId, stopId, plpcId);
	}

	@Override
	public void updateStandardDeliveryLineEndDate(long plpcId, Date lifespanEnd) throws ServerArchipelException {
		updateStandardDeliveryLineEndDate(plpcId, lifespanEnd, null);
	}

	/** Ends the lines still running after the date (those of products of the activity when given). */
	@Override
	public void updateStandardDeliveryLineEndDate(long plpcId, Date lifespanEnd, Activity activity) throws ServerArchipelException {
		// id(activity) is bound twice: null makes "? is null" true and turns the activity filter
		// off; otherwise it selects the activity. Lines ending after the date are brought back to
		// it.
		execute("update STANDARDDELIVERYLINE L set DATEINACTIVE = ? where L.PRODUCTLISTPERCUSTOMER_ID = ? and (L.DATEINACTIVE is null or L.DATEINACTIVE > ?)"
				+ " and (? is null or exists (select 1 from PRODUCTLISTPERCUSTOMER C where C.PRODUCTLISTPERCUSTOMER_ID = L.PRODUCTLISTPERCUSTOMER_ID and" + OF_ACTIVITY + "))",
				lifespanEnd, plpcId, lifespanEnd, id(activity), id(activity));
	}

	/** Ends the lines of the customer product line still running at the date, or (toActiveDate) those starting then, at the inactive date. */
	@Override
	public void updateDateInactiveOnStandardDeliveryLines(long plpcId, Date startDateOfActivity, boolean toActiveDate, Date inactiveDate) throws ServerArchipelException {
		// With toActiveDate, lines are picked by their exact start date; otherwise, by still
		// running after it. The same date serves both cases.
		execute("update STANDARDDELIVERYLINE set DATEINACTIVE = ? where PRODUCTLISTPERCUSTOMER_ID = ? and " + (toActiveDate ? "DATEACTIVE = ?"
				: "(DATEINACTIVE is null or DATEINACTIVE > ?)"), inactiveDate, plpcId, startDateOfActivity);
	}

	/** Ends the customer product line's lines at the date it quits. */
	@Override
	public void updateSDLsForQuitPLPC(Date activeOn, long plpcId) throws ServerArchipelException {
		updateStandardDeliveryLineEndDate(plpcId, activeOn);
	}

	@Override
	public boolean existsDeliveryStandardLinesStartDate(long plpcId, long deliverySchemeId, long distributionPointId, Date lifespanStart, Date lifespanEnd)
			throws ServerArchipelException {
		// A start within [lifespanStart, lifespanEnd) counts; a null end leaves the range open.
		return any(LINE + " and L.DATEACTIVE >= ? and (? is null or L.DATEACTIVE < ?)", plpcId, deliverySchemeId, deliverySchemeId, distributionPointId, distributionPointId,
				lifespanStart, lifespanEnd, lifespanEnd);
	}

	@Override
	public void updateAllDeliveryStandardLinesStartDate(long plpcId, long deliverySchemeId, long distributionPointId, Date oldLifespanStart, Date lifespanStart)
			throws ServerArchipelException {
		// Wrapped in a subquery because LINE needs the JOIN, which the updated table cannot carry.
		// Only lines starting exactly at the old start move.
		execute("update STANDARDDELIVERYLINE set DATEACTIVE = ? where STANDARDDELIVERYLINE_ID in (select L.STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE L" + JOIN
				+ " where" + LINE + " and L.DATEACTIVE = ?)", lifespanStart, plpcId, deliverySchemeId, deliverySchemeId, distributionPointId, distributionPointId,
				oldLifespanStart);
	}

	/** Whether a line of the customer product line delivers on the day of the packing note date (of the activity when given). */
	@Override
	public boolean checkActiveSDLForPNGeneration(long plpcId, long deliverySchemeId, long distributionPointId, long dayId, long activityId, Date productNoteGenerationDate)
			throws ServerArchipelException {
		// An activityId of 0 or less accepts any activity.
		return any(LINE + " and" + ON_DAY + " and" + ACTIVE + " and (? <= 0 or" + OF_ACTIVITY + ")", plpcId, deliverySchemeId, deliverySchemeId, distributionPointId,
				distributionPointId, dayId, productNoteGenerationDate, productNoteGenerationDate, activityId, activityId);
	}

	/** Refuses a line that ends before it starts. */
	@Override
	public void checkLifespan(StandardDeliveryLine sdl) throws ServerArchipelException {
		// Equal dates pass; with DATEINACTIVE exclusive, such a line covers no day.
		if (sdl.getDateActive() != null && sdl.getDateInactive() != null && sdl.getDateInactive().before(sdl.getDateActive())) {
			throw new ServerArchipelException("The standard delivery line ends (" + sdl.getDateInactive() + ") before it starts (" + sdl.getDateActive() + ")");
		}
	}

	/** Stores the line after the lifespan check; without force an end date moved before today is refused. */
	@Override
	public void storeStandardDeliveryLine(StandardDeliveryLine sdl, Date oldEndDate, boolean force) throws ServerArchipelException {
		checkLifespan(sdl);
		// An unchanged end date passes even when it is in the past, and force skips the check
		// altogether.
		if (!force && sdl.getDateInactive() != null && sdl.getDateInactive().before(today()) && (oldEndDate == null || !oldEndDate.equals(sdl.getDateInactive()))) {
			throw new ServerArchipelException("The end date of a standard delivery line cannot be set in the past (" + sdl.getDateInactive() + ")");
		}
		store(sdl);
	}

	@Override
	public void updateAmountPerDay(StandardDeliveryLine sdl) throws ServerArchipelException {
		// A null list leaves the stored amounts alone; an empty one deletes them all.
		if (sdl.getAllAmounts() == null) {
			return;
		}
		execute("delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ?", sdl.getID());
		// The position becomes DAY_ID counting from 1: element 0 is day 1. This reverses
		// fillAllAmounts only when the days run from 1 to n without gaps.
		int day = 1;
		for (Object amount : sdl.getAllAmounts()) {
			execute("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYAMOUNT_ID, STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT, SYSTEMUSER_ID, TIMESTAMP)"
					+ " values (STANDARDDELIVERYAMOUNT_SEQ.nextval, ?, ?, ?, ?, ?)", sdl.getID(), day++, amount, getSysUserID(), new Timestamp(System.currentTimeMillis()));
		}
	}

	@Override
	public boolean checkWhetherSeasonTypeForStandardDeliveryLineChanged(long sdlId, long plpcId) throws ServerArchipelException {
		// nvl(-1) makes two missing season types equal. A line without a season drops out of the
		// join and gives false.
		return queryLong("select count(*) from STANDARDDELIVERYLINE L join SEASON S on S.SEASON_ID = L.SEASON_ID join PRODUCTLISTPERCUSTOMER C on C.PRODUCTLISTPERCUSTOMER_ID = ?"
				+ " where L.STANDARDDELIVERYLINE_ID = ? and nvl(S.SEASONTYPE_ID, -1) <> nvl(C.SEASONTYPE_ID, -1)", plpcId, sdlId) > 0;
	}

	@Override
	public void unlinkStandardDeliveryLineFromSeason(long sdlId) throws ServerArchipelException {
		execute("update STANDARDDELIVERYLINE set SEASON_ID = null where STANDARDDELIVERYLINE_ID = ?", sdlId);
	}

	/** The season of the line; 0 when it has none. */
	@Override
	public long getStandardDeliveryLinePerPLPCAndSeason(long sdlId) throws ServerArchipelException {
		return queryLong("select SEASON_ID from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = ?", sdlId);
	}

	/** Ends today the lines a non-garment MBYO made. */
	@Override
	public void inactivateStandardDeliveryLines(long nggMbyoId) throws ServerArchipelException {
		// Today is both the new end and the cutoff for lines still running.
		execute("update STANDARDDELIVERYLINE set DATEINACTIVE = ? where NONGARMENTMBYO_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > ?)", today(), nggMbyoId, today());
	}

	// ---- lines of a customer, department or distribution point ----

	@Override
	public ArrayList getLinesToRecordLostCustomer(long customerId, Date d) throws ServerArchipelException {
		// Only lines with a fixed rent quantity above 0; each one's distribution point line and
		// its product are loaded too.
		ArrayList<StandardDeliveryLine> al = lines(OF_CUSTOMER + " and nvl(L.FIXEDRENTQUANTITY, 0) > 0 and" + ACTIVE, customerId, d, d);
		for (StandardDeliveryLine sdl : al) {
			ProductListPerDistributionPoint plpd = sdl.getProductListPerDistrPoint();
			if (plpd != null) {
				pdProductListPerDistributionPoint.load(plpd);
				if (plpd.getProduct() != null) {
					pdProduct.load(plpd.getProduct());
				}
			}
		}
		return al;
	}

	@Override
	public ArrayList getAllActiveForStorageScan(long companyId, long forConsPointId, long forCustomerId) throws ServerArchipelException {
		// companyId does not narrow the lines; 0 or less leaves the distribution point or the
		// customer open.
		return lines(" (? <= 0 or P.DISTRIBUTIONPOINT_ID = ?) and (? <= 0 or C.CUSTOMER_ID = ?) and" + ACTIVE, forConsPointId, forConsPointId, forCustomerId, forCustomerId,
				today(), today());
	}

	@Override
	public void deleteFutureSDLofCustomer(long customerId, Date earliestDate) throws ServerArchipelException {
		deleteFutureSDLofCustomer(customerId, earliestDate, null);
	}

	/** Removes the customer's lines starting after the date (of products of the activity when given). */
	@Override
	public void deleteFutureSDLofCustomer(long customerId, Date earliestDate, Activity activity) throws ServerArchipelException {
		// The same subquery selects the lines for all three deletes, binding its four values each
		// time. Amounts and stops go first, since once the lines are gone the subquery selects
		// nothing.
		String lines = "select L.STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE L" + JOIN + " where" + OF_CUSTOMER + " and L.DATEACTIVE > ? and (? is null or" + OF_ACTIVITY + ")";
		execute("delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID in (" + lines + ")", customerId, earliestDate, id(activity), id(activity));
		execute("delete from TEMPORARYDELIVERYSTOP where STANDARDDELIVERYLINE_ID in (" + lines + ")", customerId, earliestDate, id(activity), id(activity));
		execute("delete from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID in (" + lines + ")", customerId, earliestDate, id(activity), id(activity));
	}

	@Override
	public boolean existsActiveSDLForDepartmentDistributionPoint(long departmentId, long distributionPointId) throws ServerArchipelException {
		// A departmentId or distributionPointId of 0 or less leaves that filter open; only lines
		// not ended by today count.
		return any(" P.DISTRIBUTIONPOINT_ID in (select DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT where (? <= 0 or DEPARTMENT_ID = ?) and (? <= 0 or DISTRIBUTIONPOINT_ID = ?))"
				+ " and (L.DATEINACTIVE is null or L.DATEINACTIVE > ?)", departmentId, departmentId, distributionPointId, distributionPointId, today());
	}

	/** Ends today the running lines of the department's (-1: any) distribution points, or of the one distribution point (-1: any). */
	@Override
	public void inactivateSDLForDepartmentDistributionPoint(long departmentId, long distributionPointId) throws ServerArchipelException {
		// Lines without a distribution point line are never matched, since the filter goes through
		// PRODUCTLISTPERDISTRIBPOINT_ID.
		execute("update STANDARDDELIVERYLINE set DATEINACTIVE = ? where (DATEINACTIVE is null or DATEINACTIVE > ?) and PRODUCTLISTPERDISTRIBPOINT_ID in"
				+ " (select P.PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT P join DISTRIBUTIONPOINT D on D.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID"
				+ " where (? <= 0 or D.DEPARTMENT_ID = ?) and (? <= 0 or D.DISTRIBUTIONPOINT_ID = ?))", today(), today(), departmentId, departmentId, distributionPointId,
				distributionPointId);
	}

	@Override
	public List<StandardDeliveryLine> getMatchingSDLForDeliverypoint(long departmentId, Date activeOn, long deliverySchemeID) throws ServerArchipelException {
		// P comes from a left join, so lines without a distribution point line drop out here.
		return lines(" P.DISTRIBUTIONPOINT_ID in (select DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT where DEPARTMENT_ID = ?) and (? <= 0 or L.DELIVERYSCHEME_ID = ?) and"
				+ ACTIVE, departmentId, deliverySchemeID, deliverySchemeID, activeOn, activeOn);
	}

	/** The customer's lines of the delivery scheme (any when 0 or less) delivering on the day, at most maxLines, changed after the timestamp when given. */
	@Override
	public ArrayList getStandardDeliveriesLines(long customerId, long deliverySchemeId, long day, int maxLines, Timestamp startingFrom) throws ServerArchipelException {
		// maxLines cuts after the full query, keeping the earliest lines; 0 or less keeps all. A
		// null timestamp leaves that filter off.
		ArrayList<StandardDeliveryLine> al = lines(OF_CUSTOMER + " and (? <= 0 or L.DELIVERYSCHEME_ID = ?) and (? <= 0 or" + ON_DAY + ") and (? is null or L.TIMESTAMP >= ?)",
				customerId, deliverySchemeId, deliverySchemeId, day, day, startingFrom, startingFrom);
		return maxLines > 0 && al.size() > maxLines ? new ArrayList<>(al.subList(0, maxLines)) : al;
	}

	/** The customer's active lines on the day whose standard delivery's tour (sequence number) is in the range. */
	@Override
	public ArrayList getStandardDeliveriesLines(long companyId, long customerId, String startTourNumber, String endTourNumber, long dayId) throws ServerArchipelException {
		// Tour numbers are trimmed and parsed as longs, so a non-numeric one throws
		// NumberFormatException. companyId does not narrow the lines.
		return lines(OF_CUSTOMER + " and (? <= 0 or" + ON_DAY + ") and L.STANDARDDELIVERY_ID in (select STANDARDDELIVERY_ID from STANDARDDELIVERY where SEQUENCENUMBER"
				+ " between ? and ?) and" + ACTIVE, customerId, dayId, dayId, Long.parseLong(startTourNumber.trim()), Long.parseLong(endTourNumber.trim()), today(), today());
	}

	/** The customer's active lines of the product, size and finishing method (the other identifiers do not narrow the lines). */
	@Override
	public ArrayList getStandardDeliveriesLinesForCancellation(long companyId, long customerId, long productId, long sizeId, long finishingMethodId, String colorIdent,
			String barcode, String distributionPointIdent, String planIdent, String distributionPoint1, String distributionPoint2) throws ServerArchipelException {
		return lines(OF_CUSTOMER + " and C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ? and (? <= 0 or C.FINISHINGMETHOD_ID = ?) and (L.DATEINACTIVE is null or"
				+ " L.DATEINACTIVE > ?)", customerId, productId, sizeId, finishingMethodId, finishingMethodId, today());
	}

	/** The customer's lines of the scheme and distribution point in the envelope with no temporary stop of the list's ones overlapping it. */
	@Override
	public ArrayList getStandardDeliveriesLinesWithoutOverlappingTempDelStop(long companyId, long customerId, long deliverySchemeId, long distributionPointId,
			Date envelopeStartDate, Date envelopeEndDate, ArrayList deliveryStopList) throws ServerArchipelException {
		ArrayList<StandardDeliveryLine> result = new ArrayList<>();
		for (StandardDeliveryLine sdl : lines(OF_CUSTOMER + " and (? <= 0 or L.DELIVERYSCHEME_ID = ?) and (? <= 0 or P.DISTRIBUTIONPOINT_ID = ?) and" + ACTIVE, customerId,
				deliverySchemeId, deliverySchemeId, distributionPointId, distributionPointId, envelopeEndDate, envelopeStartDate)) {
			// A stop overlaps when it starts on or before the envelope end and ends on or after
			// its start (ENDDATE inclusive, null open). Every stop of the line in the table is
			// checked; deliveryStopList is not read.
			if (queryLong("select count(*) from TEMPORARYDELIVERYSTOP where STANDARDDELIVERYLINE_ID = ? and STARTDATE <= ? and (ENDDATE is null or ENDDATE >= ?)",
					sdl.getID(), envelopeEndDate, envelopeStartDate) == 0) {
				result.add(sdl);
			}
		}
		return result;
	}

	/** The packing instructions of the customer's first active line of the product, size and finishing method; null when none. */
	@Override
	public String getPackingInstructionsForProduct(long customerId, long productId, long productSizeId, long finishingMethodId) throws ServerArchipelException {
		// The query sets no order, so with several lines the one read first is returned.
		return queryString("select L.PACKINGINSTRUCTIONS from STANDARDDELIVERYLINE L" + JOIN + " where" + OF_CUSTOMER + " and C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ?"
				+ " and (? <= 0 or C.FINISHINGMETHOD_ID = ?) and L.PACKINGINSTRUCTIONS is not null and" + ACTIVE, customerId, productId, productSizeId, finishingMethodId,
				finishingMethodId, today(), today());
	}

	/** Whether no line of the distribution point delivers the variation's product at the date, though one exists. */
	@Override
	public boolean isSDLOnlyNotActive(long distributionPointId, DeliveryVariations delVariation, Date date) throws ServerArchipelException {
		String where = " P.DISTRIBUTIONPOINT_ID = ? and C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ?";
		// A variation without a product or size is bound as 0.
		long product = delVariation.getProduct() == null ? 0 : delVariation.getProduct().getID();
		long size = delVariation.getSizeDefinition() == null ? 0 : delVariation.getSizeDefinition().getID();
		// Also false when the distribution point has no such line at all.
		return any(where, distributionPointId, product, size) && !any(where + " and" + ACTIVE, distributionPointId, product, size, date, date);
	}

	/** The customer's fixed rent quantity of the product on its lines active today. */
	@Override
	public int getFixedRentQuantityForProduct(Product product, Customer customer) throws ServerArchipelException {
		// customer and product must not be null.
		return (int) SqlRows.longValue("select nvl(sum(L.FIXEDRENTQUANTITY), 0) from STANDARDDELIVERYLINE L" + JOIN + " where" + OF_CUSTOMER + " and C.PRODUCT_ID = ? and"
				+ ACTIVE, customer.getID(), product.getID(), today(), today());
	}

	@Override
	public ProductListPerCustomer getPLPCForAutosoilUpdate(long plpcId) throws ServerArchipelException {
		ProductListPerCustomer plpc = new ProductListPerCustomer(plpcId);
		pdProductListPerCustomer.load(plpc);
		return plpc;
	}

	/** The delivery scheme of the first line of the product active today at the distribution point; null when none. */
	@Override
	public DeliveryScheme getDeliverySchemeByProductSizeDefinitionFinishingMethodDistributionPoint(long productId, long sizeDefinitionId, long finishingMethodId,
			long distributionPointId) throws ServerArchipelException {
		long id = queryLong("select L.DELIVERYSCHEME_ID from STANDARDDELIVERYLINE L" + JOIN + " where C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ? and (? <= 0 or"
				+ " C.FINISHINGMETHOD_ID = ?) and P.DISTRIBUTIONPOINT_ID = ? and L.DELIVERYSCHEME_ID is not null and" + ACTIVE + " order by L.DATEACTIVE", productId,
				sizeDefinitionId, finishingMethodId, finishingMethodId, distributionPointId, today(), today());
		return id > 0 ? new DeliveryScheme(id) : null;
	}

	@Override
	public boolean isPLPCDeliverySchemeSameAsCPL(long plpcId, long cplId) throws ServerArchipelException {
		String schemes = "select distinct DELIVERYSCHEME_ID from STANDARDDELIVERYLINE where PRODUCTLISTPERCUSTOMER_ID = ? and DELIVERYSCHEME_ID is not null order by 1";
		return queryIDs(schemes, plpcId).equals(queryIDs(schemes, cplId));
	}

	@Override
	public boolean isCPLDeliverySchemeSameAsPLPC(long cplId, long plpcId) throws ServerArchipelException {
		return isPLPCDeliverySchemeSameAsCPL(plpcId, cplId);
	}

	/** The sum of the amounts of the customer's active lines of the product line's product and size, the given lines left out. */
	@Override
	public int getAmountSumPerCustomerExclCurrentSDL(DTOProductListPerCustomer dto, List<Long> sdlIds) throws ServerArchipelException {
		return sumExcl("A.AMOUNT", dto, sdlIds);
	}

	/** As {@link #getAmountSumPerCustomerExclCurrentSDL}, of the fixed (billed) rent quantities. */
	@Override
	public int getBillQtySumPerCustomerExclCurrentSDL(DTOProductListPerCustomer dto, List<Long> sdlIds) throws ServerArchipelException {
		return sumExcl("L.FIXEDRENTQUANTITY", dto, sdlIds);
	}

	private int sumExcl(String column, DTOProductListPerCustomer dto, List<Long> sdlIds) throws ServerArchipelException {
		// The ids are written into the SQL as numbers, not bound; null or an empty list excludes
		// nothing.
		String excl = sdlIds == null || sdlIds.isEmpty() ? "" : " and L.STANDARDDELIVERYLINE_ID not in (" + String.join(",", sdlIds.stream().map(String::valueOf).toList()) + ")";
		// The amounts join is added only for an A. column. Joined to the per-day rows, a fixed
		// rent quantity of 5 on a line with 3 days would count as 15. The product line's id is
		// bound three times to pick its customer, product and size.
		return (int) SqlRows.longValue("select nvl(sum(" + column + "), 0) from STANDARDDELIVERYLINE L" + JOIN + (column.startsWith("A.")
				? " join STANDARDDELIVERYAMOUNT A on A.STANDARDDELIVERYLINE_ID = L.STANDARDDELIVERYLINE_ID" : "") + " where C.CUSTOMER_ID = (select CUSTOMER_ID from"
				+ " PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?) and C.PRODUCT_ID = (select PRODUCT_ID from PRODUCTLISTPERCUSTOMER where"
				+ " PRODUCTLISTPERCUSTOMER_ID = ?) and C.SIZEDEFINITION_ID = (select SIZEDEFINITION_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?) and"
				+ ACTIVE + excl, dto.getID(), dto.getID(), dto.getID(), today(), today());
	}

	/**
	 * Makes for the distribution point line the lines its customer product line has at other
	 * distribution points, unless it has some already. Its callers pass the distribution point
	 * line, product, size and finishing method.

	 */
	@Override
	public void createNotExistingSDL(long plpdId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException {
		// A distribution point line that has any line at all, even an ended one, gets no new ones.
		if (existsLinesForProductListDistributionPoint(plpdId)) {
			return;
		}
		// One line is inserted for each customer product line of the distribution point's customer
		// with the product and size, so several may be made. Each takes its product line's
		// delivery scheme and starts today.
		execute("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DELIVERYSCHEME_ID, DATEACTIVE,"
				+ " SYSTEMUSER_ID, TIMESTAMP) select STANDARDDELIVERYLINE_SEQ.nextval, C.PRODUCTLISTPERCUSTOMER_ID, P.PRODUCTLISTPERDISTRIBPOINT_ID, C.DELIVERYSCHEME_ID, ?, ?, ?"
				+ " from PRODUCTLISTPERDISTRIBPOINT P join DISTRIBUTIONPOINT D on D.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID join DEPARTMENT T on T.DEPARTMENT_ID ="
				+ " D.DEPARTMENT_ID join PRODUCTLISTPERCUSTOMER C on C.CUSTOMER_ID = T.CUSTOMER_ID and C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ? and (? <= 0 or"
				+ " C.FINISHINGMETHOD_ID = ?) where P.PRODUCTLISTPERDISTRIBPOINT_ID = ?", today(), getSysUserID(), new Timestamp(System.currentTimeMillis()), productId, sizeId,
				finishingMethodId, finishingMethodId, plpdId);
	}

	/** The lines to add average orders for: those active at the date (the lock options are not used here). */
	@Override
	public List<StandardDeliveryLine> getLinesForAddAverageOrders(Date currentDate, long acquireLock, int lockTimeout) throws ServerArchipelException {
		// acquireLock and lockTimeout are not read; only lines with at least one amount row are
		// returned.
		return lines(ACTIVE + " and exists (select 1 from STANDARDDELIVERYAMOUNT A where A.STANDARDDELIVERYLINE_ID = L.STANDARDDELIVERYLINE_ID)", currentDate, currentDate);
	}

	// ---- free of charge, route exports ----

	/** The lines of the product at the distribution point active at the date with a free of charge quantity. */
	@Override
	public ArrayList getSDLinesWithFreeOfCharge(long productId, long sizeId, long finishingMethodId, long costCenterId, long distributionPointId, Date date, int totalAmount)
			throws ServerArchipelException {
		// costCenterId and totalAmount do not narrow the lines.
		return withProductLists(lines(" C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ? and (? <= 0 or C.FINISHINGMETHOD_ID = ?) and P.DISTRIBUTIONPOINT_ID = ?"
				+ " and nvl(L.QTYFREEOFCHARGE, 0) > 0 and" + ACTIVE, productId, sizeId, finishingMethodId, finishingMethodId, distributionPointId, date, date));
	}

	/** Loads the lines' customer and distribution point product lines (their free of charge frequencies are read with the lines). */
	private ArrayList<StandardDeliveryLine> withProductLists(ArrayList<StandardDeliveryLine> al) throws ServerArchipelException {
		for (StandardDeliveryLine sdl : al) {
			if (sdl.getProductListPerCustomer() != null) {
				pdProductListPerCustomer.load(sdl.getProductListPerCustomer());
			}
			if (sdl.getProductListPerDistrPoint() != null) {
				pdProductListPerDistributionPoint.load(sdl.getProductListPerDistrPoint());
			}
		}
		return al;
	}

	/** As {@link #getSDLinesWithFreeOfCharge}, of the lines active at any time in the period. */
	@Override
	public ArrayList getSDLinesWithFreeOfChargeInCplPerDate(long productId, long sizeId, long finishingMethodId, long costCenterId, long distributionPointId, Date startDate,
			Date endDate, int invoiceFrequency) throws ServerArchipelException {
		// Bound with the period's end, then its start; costCenterId and invoiceFrequency are not
		// read.
		return withProductLists(lines(" C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ? and (? <= 0 or C.FINISHINGMETHOD_ID = ?) and P.DISTRIBUTIONPOINT_ID = ?"
				+ " and nvl(L.QTYFREEOFCHARGE, 0) > 0 and" + ACTIVE, productId, sizeId, finishingMethodId, finishingMethodId, distributionPointId, endDate, startDate));
	}

	/** [0]: the lines active in the period (of the tours' standard deliveries when given); [1]: their distribution points' ids. */
	@Override
	public ArrayList[] getLinesForRouteInfoExport(long companyId, Date startDate, Date endDate, String[] tourIdentifiers) throws ServerArchipelException {
		ArrayList<StandardDeliveryLine> sdls;
		if (tourIdentifiers == null || tourIdentifiers.length == 0) {
			sdls = lines(ACTIVE, endDate, startDate);
		} else {
			// Placeholder order: end date, start date, then one per tour identifier in the in
			// list.
			List<Object> params = new ArrayList<>(List.of(endDate, startDate));
			java.util.Collections.addAll(params, (Object[]) tourIdentifiers);
			sdls = lines(ACTIVE + " and L.STANDARDDELIVERY_ID in (select STANDARDDELIVERY_ID from STANDARDDELIVERY where SEQUENCENUMBER in ("
					+ addMarksInSQLStatement(tourIdentifiers.length) + "))", params.toArray());
		}
		ArrayList<Long> dps = new ArrayList<>();
		for (StandardDeliveryLine sdl : sdls) {
			// One query per line; each id is kept once, in first-seen order.
			long dp = queryLong("select DISTRIBUTIONPOINT_ID from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = ?", id(sdl.getProductListPerDistrPoint()));
			if (!dps.contains(dp)) {
				dps.add(dp);
			}
		}
		return new ArrayList[] { sdls, dps };
	}

	/** Route stops of the tours (standard deliveries by sequence number): distribution point and sequence number. */
	@Override
	public PreparedStatement prepareStatementRouteStopsForRouteInfoExport(String[] tourIdentifiers) throws SQLException {
		// At least one mark, so an empty array still gives valid SQL. The caller binds one value
		// per mark, then executes and closes the statement.
		return Transaction.getConnection().prepareStatement("select DISTRIBUTIONPOINT_ID, SEQUENCENUMBER from STANDARDDELIVERY where SEQUENCENUMBER in ("
				+ addMarksInSQLStatement(Math.max(1, tourIdentifiers.length)) + ") order by SEQUENCENUMBER, DISTRIBUTIONPOINT_ID");
	}

	/** Per customer product line of garments: its first and last active date (rows of id, min, max); mailBeforeOption days ahead of today. */
	@Override
	public ArrayList getMinMaxDateActiveForExternalRouteOptimizationForGarments(long companyId, long mailBeforeOption) throws ServerArchipelException {
		// Days ahead become milliseconds: 7 days is 7 * 86400000 = 604800000 ms. The max is the
		// latest start, not an end date. companyId does not narrow the rows.
		return new ArrayList<>(SqlRows.rows("select L.PRODUCTLISTPERCUSTOMER_ID, min(L.DATEACTIVE), max(L.DATEACTIVE) from STANDARDDELIVERYLINE L where L.DATEACTIVE between ?"
				+ " and ? group by L.PRODUCTLISTPERCUSTOMER_ID order by 1", today(), new Date(System.currentTimeMillis() + mailBeforeOption * 86400000L)));
	}

	/** The lines starting or ending within mailBeforeOption days from today (rows of id, active and inactive date). */
	@Override
	public ArrayList getDateActiveAndInactiveForExternalRouteOptimizationForNonGarments(long companyId, long mailBeforeOption) throws ServerArchipelException {
		Date until = new Date(System.currentTimeMillis() + mailBeforeOption * 86400000L);
		return new ArrayList<>(SqlRows.rows("select STANDARDDELIVERYLINE_ID, DATEACTIVE, DATEINACTIVE from STANDARDDELIVERYLINE where DATEACTIVE between ? and ?"
				+ " or DATEINACTIVE between ? and ? order by 1", today(), until, today(), until));
	}

	/**
	 * Renews the customer's lines of the original tour for the iteration tour in the delivery
	 * period: each line active then is copied to the iteration tour's standard delivery of the same
	 * distribution point. Dry runs only count. Writes one line per copy to the file; the number of
	 * lines (renewed or to renew).
	 */
	@Override
	public long processRenewal(long companyId, long customerId, Date deliveryDateFrom, Date deliveryDateTo, String tourIdentOri, String tourIdentIter, String aqdIdentOri,
			String aqdIdentIter, long pieceAmount, boolean isDryRun, FileWriter fileWriter, String shortCustomerIdent, String logFileName,
			ProxyCallbackProgressListener listener) throws ServerArchipelException {
		long count = 0;
		// The subquery takes the lowest standard delivery of the same distribution point with the
		// iteration tour. It comes before the where clause, so the iteration tour is bound first.
		for (Object[] r : SqlRows.rows("select L.STANDARDDELIVERYLINE_ID, (select min(N.STANDARDDELIVERY_ID) from STANDARDDELIVERY N where N.DISTRIBUTIONPOINT_ID ="
				+ " O.DISTRIBUTIONPOINT_ID and N.SEQUENCENUMBER = ?) from STANDARDDELIVERYLINE L" + JOIN + " join STANDARDDELIVERY O on O.STANDARDDELIVERY_ID ="
				+ " L.STANDARDDELIVERY_ID where" + OF_CUSTOMER + " and O.SEQUENCENUMBER = ? and" + ACTIVE, Long.parseLong(tourIdentIter.trim()), customerId,
				Long.parseLong(tourIdentOri.trim()), deliveryDateTo, deliveryDateFrom)) {
			// Without such a standard delivery, the line is skipped and not counted.
			if (r[1] == null) {
				continue;
			}
			count++;
			if (!isDryRun) {
				// The copy spans the delivery period, not the source line's dates.
				execute("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DELIVERYSCHEME_ID,"
						+ " DATEACTIVE, DATEINACTIVE, FIXEDRENTQUANTITY, SYSTEMUSER_ID, TIMESTAMP) select STANDARDDELIVERYLINE_SEQ.nextval, ?, PRODUCTLISTPERCUSTOMER_ID,"
						+ " PRODUCTLISTPERDISTRIBPOINT_ID, DELIVERYSCHEME_ID, ?, ?, FIXEDRENTQUANTITY, ?, ? from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = ?", r[1],
						deliveryDateFrom, deliveryDateTo, getSysUserID(), new Timestamp(System.currentTimeMillis()), r[0]);
				// currval is the id that nextval gave in the previous insert in this session, so
				// nothing may draw from that sequence between the two inserts.
				execute("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYAMOUNT_ID, STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT, SYSTEMUSER_ID, TIMESTAMP)"
						+ " select STANDARDDELIVERYAMOUNT_SEQ.nextval, STANDARDDELIVERYLINE_SEQ.currval, DAY_ID, AMOUNT, ?, ? from STANDARDDELIVERYAMOUNT"
						+ " where STANDARDDELIVERYLINE_ID = ?", getSysUserID(), new Timestamp(System.currentTimeMillis()), r[0]);
			}
			// Dry runs are written too, marked as such; a write error goes to the handler.
			if (fileWriter != null) {
				try {
					fileWriter.write(shortCustomerIdent + ";" + r[0] + ";" + r[1] + (isDryRun ? ";dry run" : "") + System.lineSeparator());
				} catch (java.io.IOException e) {
					obvatia.exceptions.ExceptionHandlerServer.handle(e);
				}
			}
		}
		// A dry run counts the lines it would renew.
		return count;
	}

	/**
	 * Sets each amount of the customer's running lines to the rounded average delivered on its day
	 * (DAYNUMBER equal to DAY_ID) since the date, and returns the number of rows changed. Example:
	 * 10, 11 and 11 average 10.67, stored as 11.
	 */
	@Override
	public int averageStandardDeliveryAmounts(long customerID, java.sql.Date since) throws ServerArchipelException {
		// The fragment refers to A of the outer update and carries one placeholder. It is used
		// twice, so the since date is bound first and last.
		String history = " from DELIVERYHISTORY H join STANDARDDELIVERYLINE L on L.STANDARDDELIVERYLINE_ID = A.STANDARDDELIVERYLINE_ID join STANDARDDELIVERY S"
				+ " on S.STANDARDDELIVERY_ID = L.STANDARDDELIVERY_ID join PRODUCTLISTPERCUSTOMER P on P.PRODUCTLISTPERCUSTOMER_ID = L.PRODUCTLISTPERCUSTOMER_ID"
				+ " where H.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_ID and H.PRODUCT_ID = P.PRODUCT_ID and H.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID"
				+ " and H.DAYNUMBER = A.DAY_ID and H.DELIVERYDATE >= ?";
		// The exists clause keeps amounts without history as they are; otherwise avg over no rows
		// would set them to null.
		return execute("update STANDARDDELIVERYAMOUNT A set AMOUNT = (select round(avg(H.AMOUNTDELIVERED))" + history + "), SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where A.STANDARDDELIVERYLINE_ID in (select L.STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE L join PRODUCTLISTPERCUSTOMER P"
				+ " on P.PRODUCTLISTPERCUSTOMER_ID = L.PRODUCTLISTPERCUSTOMER_ID where P.CUSTOMER_ID = ? and (L.DATEINACTIVE is null or L.DATEINACTIVE > current_date))"
				+ " and exists (select 1" + history + ")", since, getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()), customerID, since);
	}
}
