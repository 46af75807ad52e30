package obvatia.dal.customer;

import java.io.FileWriter;
import java.sql.Date;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DTORentAmountPLPCCustomerInput;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.RentalQuantityAdjustmentDTO;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.NonGarmentMBYO;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.dto.DTOTwoIntegers;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

/**
 * Rental quantity adjustments (table RENTALQTYADJUSTMENT): dated changes of the quantity a customer
 * rents of a line of a distribution point's product list; the rented quantity at a date is the sum
 * of the adjustments up to it. DBFLAG 'T' marks temporary and 'D' deleted adjustments (not counted);
 * MOUNTINGORDER_ID, PRODUCTNOTE_ID and NONGARMENTMBYO_ID name what made the adjustment.
 */
@Repository
public class PDRentalQuantityAdjustment extends MappedPD<RentalQuantityAdjustment> implements IPDRentalQuantityAdjustment {

	/** Adjustments with their distribution point line, distribution point and department (customer). */
	private static final String FROM = " from RENTALQTYADJUSTMENT R join PRODUCTLISTPERDISTRIBPOINT P on P.PRODUCTLISTPERDISTRIBPOINT_ID = R.PRODUCTLISTPERDISTRIBPOINT_ID"
			+ " join DISTRIBUTIONPOINT D on D.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID join DEPARTMENT T on T.DEPARTMENT_ID = D.DEPARTMENT_ID";

	/** Counted adjustments: neither temporary nor deleted. */
	private static final String COUNTED = " nvl(R.DBFLAG, ' ') not in ('T', 'D')";

	private static final String SUM = "select nvl(sum(R.QUANTITY), 0)" + FROM + " where" + COUNTED;

	/** The product line of a customer: product, size and (when not 0) finishing method. */
	private static final String LINE = " and T.CUSTOMER_ID = ? and P.PRODUCT_ID = ? and P.SIZEDEFINITION_ID = ? and (? <= 0 or P.FINISHINGMETHOD_ID = ?)";

	public PDRentalQuantityAdjustment() {
		super(RentalQuantityAdjustment.class, "RENTALQTYADJUSTMENT", "deliveryVariation=DELIVERYVARIATIONS_ID",
				"productListPerDistributionPoint=PRODUCTLISTPERDISTRIBPOINT_ID");
	}

	private static Date today() {
		return new Date(System.currentTimeMillis());
	}

	private static int sum(String where, Object... params) throws ServerArchipelException {
		return (int) SqlRows.longValue(SUM + where, params);
	}

	@Override
	public List<RentalQuantityAdjustment> loadAll(long plpdId) throws ServerArchipelException {
		return loadAllBy("PRODUCTLISTPERDISTRIBPOINT_ID", plpdId);
	}

	@Override
	public void storeAll(long plpdId, List<? extends RentalQuantityAdjustment> children) throws ServerArchipelException {
		storeAllBy("PRODUCTLISTPERDISTRIBPOINT_ID", plpdId, children);
	}

	@Override
	public void removeAll(long plpdId) throws ServerArchipelException {
		removeAllBy("PRODUCTLISTPERDISTRIBPOINT_ID", plpdId);
	}

	@Override
	public void storeAllForProductListPerDistribPoint(ArrayList<RentalQuantityAdjustment> rqaList, long plpdId) throws ServerArchipelException {
		storeAll(plpdId, rqaList == null ? new ArrayList<RentalQuantityAdjustment>() : rqaList);
	}

	@Override
	public int getRentAmountPerPLPDip(long plpdId) throws ServerArchipelException {
		return getRentAmountPerPLPDip(plpdId, today());
	}

	@Override
	public int getRentAmountPerPLPDip(long plpdId, Date date) throws ServerArchipelException {
		return sum(" and R.PRODUCTLISTPERDISTRIBPOINT_ID = ? and R.ADJUSTMENTDATE <= ?", plpdId, date);
	}

	@Override
	public int getBalancePerPLPDip(long ppdId) throws ServerArchipelException {
		return getBalancePerPLPDip(ppdId, true);
	}

	@Override
	public int getBalancePerPLPDip(long ppdId, boolean includeFuture) throws ServerArchipelException {
		return includeFuture ? sum(" and R.PRODUCTLISTPERDISTRIBPOINT_ID = ?", ppdId) : getRentAmountPerPLPDip(ppdId);
	}

	/** The adjustments dated after today, as their count (first) and summed quantity (second). */
	@Override
	public DTOTwoIntegers getFutureRentalQuantitiesForPLPD(long plpdId) throws ServerArchipelException {
		Object[] row = SqlRows.rows("select count(*), nvl(sum(R.QUANTITY), 0) from RENTALQTYADJUSTMENT R where" + COUNTED
				+ " and R.PRODUCTLISTPERDISTRIBPOINT_ID = ? and R.ADJUSTMENTDATE > ?", plpdId, today()).get(0);
		return new DTOTwoIntegers((int) SqlRows.toLong(row[0]), (int) SqlRows.toLong(row[1]));
	}

	/**
	 * The customer's rented quantity of the product line at the input's date, at one distribution
	 * point when given; sample items are left out when the input asks to check them.
	 */
	@Override
	public int getRentAmountPerPLPCustomer(DTORentAmountPLPCCustomerInput in) throws ServerArchipelException {
		return sum(LINE + " and R.ADJUSTMENTDATE <= ? and (? <= 0 or D.DISTRIBUTIONPOINT_ID = ?)" + (in.isCheckSampleItem() ? " and nvl(R.SAMPLEITEM, 'N') <> 'Y'" : ""),
				in.getCustomerID(), in.getProductID(), in.getSizeDefinitionID(), in.getFinishingMethodID(), in.getFinishingMethodID(),
				new Date((in.getDate() == null ? today() : in.getDate()).getTime()), in.getDistributionPointID(), in.getDistributionPointID());
	}

	/** As its callers pass them: customer, product, size, finishing method; the rented quantity at the date. */
	@Override
	public int getRentAmountForCustomerAndProduct(long productId, long sizeId, long finishingMethodId, long customerId, Date date) throws ServerArchipelException {
		return sum(LINE + " and R.ADJUSTMENTDATE <= ?", customerId, productId, sizeId, finishingMethodId, finishingMethodId, date == null ? today() : date);
	}

	/**
	 * The rented quantity at a distribution point at the date. Its callers pass the distribution
	 * point, product, size and finishing method in this order.
	 */
	@Override
	public int getRentAmountForProduct(long distributionPointId, long productId, long sizeId, long finishingMethodId, Date date) throws ServerArchipelException {
		return sum(" and D.DISTRIBUTIONPOINT_ID = ? and P.PRODUCT_ID = ? and P.SIZEDEFINITION_ID = ? and (? <= 0 or P.FINISHINGMETHOD_ID = ?) and R.ADJUSTMENTDATE <= ?",
				distributionPointId, productId, sizeId, finishingMethodId, finishingMethodId, date == null ? today() : date);
	}

	@Override
	public HashMap getRentAmountPerPLPCustomerPerYearWeek(long customerId, long productId, long sizeId, long finishingMethodId, Date dateFrom, Date dateTo,
			long distributionPointId, boolean isInternal) throws ServerArchipelException {
		return getRentAmountPerPLPCustomerPerYearWeek(customerId, productId, sizeId, finishingMethodId, dateFrom, dateTo, distributionPointId, isInternal, false, false,
				null, false);
	}

	/**
	 * Its callers pass customer, product, size, finishing method, period and distribution point (-1
	 * for all): per ISO week of the period (key year * 100 + week) the rented quantity at the
	 * week's last day in the period; weeks without any rented quantity are left out. Colors are not kept
	 * per adjustment, so the color key option adds nothing.
	 */
	@Override
	public HashMap getRentAmountPerPLPCustomerPerYearWeek(long customerId, long productId, long sizeId, long finishingMethodId, Date dateFrom, Date dateTo,
			long distributionPointId, boolean isInternal, boolean withDeleted, boolean withTemp, ArrayList colors, boolean appendColorToKey)
			throws ServerArchipelException {
		HashMap<Long, Long> result = new HashMap<Long, Long>();
		if (dateFrom == null || dateTo == null) {
			return result;
		}
		String flags = " and nvl(R.DBFLAG, ' ') not in ('" + (withTemp ? "-" : "T") + "', '" + (withDeleted ? "-" : "D") + "')";
		String sql = "select nvl(sum(R.QUANTITY), 0)" + FROM + " where 1 = 1" + flags + LINE + " and R.ADJUSTMENTDATE <= ? and (? <= 0 or D.DISTRIBUTIONPOINT_ID = ?)";
		java.time.LocalDate to = dateTo.toLocalDate();
		for (java.time.LocalDate day = dateFrom.toLocalDate(); !day.isAfter(to); day = day.plusDays(1)) {
			if (day.getDayOfWeek() == java.time.DayOfWeek.SUNDAY || day.equals(to)) {
				long qty = SqlRows.longValue(sql, customerId, productId, sizeId, finishingMethodId, finishingMethodId, Date.valueOf(day), distributionPointId,
						distributionPointId);
				if (qty != 0) {
					result.put(day.get(IsoFields.WEEK_BASED_YEAR) * 100L + day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), qty);
				}
			}
		}
		return result;
	}

	/**
	 * Its caller passes customer, product, size, finishing method and the dates to charge: per date
	 * and cost center of the customer's distribution points, the rented quantity then (a
	 * CostCenterReport with year, week and the date). checkRecords gets the quantity at the week's
	 * last date under "costCenterID*year*week".
	 */
	@Override
	public ArrayList getRQAtoInvoicePerCostCenter(long customerId, long productId, long sizeId, long finishingMethodId, List dates, long invoicePeriodId,
			HashMap<String, Integer> checkRecords) throws ServerArchipelException {
		ArrayList<CostCenterReport> result = new ArrayList<CostCenterReport>();
		if (dates == null) {
			return result;
		}
		for (Object d : dates) {
			Date date = new Date(((java.util.Date) d).getTime());
			for (Object[] row : SqlRows.rows("select nvl(D.COSTCENTER_ID, T.COSTCENTER_ID), nvl(sum(R.QUANTITY), 0)" + FROM + " where" + COUNTED + LINE
					+ " and R.ADJUSTMENTDATE <= ? group by nvl(D.COSTCENTER_ID, T.COSTCENTER_ID)", customerId, productId, sizeId, finishingMethodId, finishingMethodId, date)) {
				CostCenterReport ccr = new CostCenterReport();
				ccr.setCostCenter(new CostCenter(SqlRows.toLong(row[0])));
				ccr.setQuantity((int) SqlRows.toLong(row[1]));
				ccr.setYear(ABSDateUtils.getYearNumberOfWeek(date));
				ccr.setWeek(ABSDateUtils.getWeekNumber(date));
				ccr.setDummyDate(new java.sql.Timestamp(date.getTime()));
				result.add(ccr);
				if (checkRecords != null) {
					checkRecords.put(ccr.getCostCenter().getID() + "*" + ccr.getYear() + "*" + ccr.getWeek(), ccr.getQuantity());
				}
			}
		}
		return result;
	}

	@Override
	public ArrayList getRQAtoInvoicePerDip(long companyId, long invoicePeriodId, long productId, long sizeId, long customerId, ArrayList productListPerCustomersAL,
			boolean withTempRecords, boolean withDeletedRecords, long distributionPointId) throws ServerArchipelException {
		return query(getSelect("R") + " join PRODUCTLISTPERDISTRIBPOINT P on P.PRODUCTLISTPERDISTRIBPOINT_ID = R.PRODUCTLISTPERDISTRIBPOINT_ID"
				+ " where P.DISTRIBUTIONPOINT_ID = ? and P.PRODUCT_ID = ? and P.SIZEDEFINITION_ID = ? and nvl(R.DBFLAG, ' ') not in ('" + (withTempRecords ? "-" : "T")
				+ "', '" + (withDeletedRecords ? "-" : "D") + "') order by R.ADJUSTMENTDATE", distributionPointId, productId, sizeId);
	}

	@Override
	public ArrayList getRQAPerPLPC(long companyId, long customerId, long productId, long sizeId, Date dateFrom, Date dateTo) throws ServerArchipelException {
		return query(getSelect("R") + FROM.substring(FROM.indexOf(" join")) + " where T.CUSTOMER_ID = ? and P.PRODUCT_ID = ? and P.SIZEDEFINITION_ID = ?"
				+ " and R.ADJUSTMENTDATE between ? and ? order by R.ADJUSTMENTDATE", customerId, productId, sizeId, dateFrom, dateTo);
	}

	@Override
	public void updateRentalQtyAndSetNullDelVar(RentalQuantityAdjustment rqA) throws ServerArchipelException {
		execute("update RENTALQTYADJUSTMENT set QUANTITY = ?, DELIVERYVARIATIONS_ID = null where RENTALQTYADJUSTMENT_ID = ?", rqA.getQuantity(), rqA.getID());
	}

	@Override
	public ArrayList getRQAForDelVar(long delVarId) throws ServerArchipelException {
		return query(getSelect() + " where DELIVERYVARIATIONS_ID = ?", delVarId);
	}

	/** Removes the adjustments a delivery variation made (its callers pass the variation's id). */
	@Override
	public void deleteRelatedRentalQuantityAdjustments(long deliveryVariationId) throws ServerArchipelException {
		execute("delete from RENTALQTYADJUSTMENT where DELIVERYVARIATIONS_ID = ?", deliveryVariationId);
	}

	/**
	 * Removes the adjustments a packing note made: its caller passes the note's number, which they hold in their remark
	 * (as a number of its own, not as digits of a longer one).
	 */
	@Override
	public void deleteRelatedRQAperPN(long productNoteId) throws ServerArchipelException {
		execute("delete from RENTALQTYADJUSTMENT where regexp_like(REMARK, ?)", "(^|[^0-9])" + productNoteId + "([^0-9]|$)");
	}

	@Override
	public RentalQuantityAdjustment getRentalQuantityAdjustment(long id) throws ServerArchipelException {
		return queryOne(LOAD, id);
	}

	@Override
	public long getUnique(RentalQuantityAdjustment rqa) throws ServerArchipelException {
		return findUnique(rqa, "PRODUCTLISTPERDISTRIBPOINT_ID", "ADJUSTMENTDATE", "REASONCODE_ID");
	}

	@Override
	public RentalQuantityAdjustment getRentalQuantityAdjustmentByDate(long plpdId, Date date, long idExc) throws ServerArchipelException {
		return queryOne(getSelect() + " where PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE = ? and RENTALQTYADJUSTMENT_ID <> ?", plpdId, date, idExc);
	}

	/** The adjustment of the distribution point line on the date for the reason (none: without reason); null when none. */
	@Override
	public RentalQuantityAdjustment getRentalQuantityAdjustmentByUniqueContraint(RentalQuantityAdjustmentDTO rqa) throws ServerArchipelException {
		return queryOne(getSelect() + " where PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE = ? and nvl(REASONCODE_ID, 0) = ?", rqa.getProductListPerDistribPointID(),
				rqa.getAdjustmentDate(), Math.max(0, rqa.getReasonCodeID()));
	}

	@Override
	public boolean isRentalQtyAdjustmentAlreadyUpdated(long plpdId, Date adjDate, long idExc) throws ServerArchipelException {
		return getRentalQuantityAdjustmentByDate(plpdId, adjDate, idExc) != null;
	}

	@Override
	public int getLineCountPerPLPDP(long plpdId) throws ServerArchipelException {
		return (int) queryLong("select count(*) from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ?", plpdId);
	}

	@Override
	public int getLineCountPerPLPDP(long companyId, long customerId, long productId, long sizeId) throws ServerArchipelException {
		return (int) SqlRows.longValue("select count(*)" + FROM + " where T.CUSTOMER_ID = ? and P.PRODUCT_ID = ? and P.SIZEDEFINITION_ID = ?", customerId, productId, sizeId);
	}

	@Override
	public void updateAdjustmentDateForCancelMountingOrder(long mountingOrderId, Date date) throws ServerArchipelException {
		execute("update RENTALQTYADJUSTMENT set ADJUSTMENTDATE = ?, DBFLAG = 'D' where MOUNTINGORDER_ID = ?", date, mountingOrderId);
	}

	@Override
	public void updateAdjustmentDateForNotApprovedMountingOrder(long mountingOrderId, Date date) throws ServerArchipelException {
		execute("update RENTALQTYADJUSTMENT set ADJUSTMENTDATE = ?, DBFLAG = 'T' where MOUNTINGORDER_ID = ?", date, mountingOrderId);
	}

	@Override
	public ArrayList getRentalQuantitiesForConfirmMountingOrder(long mountingOrderId) throws ServerArchipelException {
		return query(getSelect() + " where MOUNTINGORDER_ID = ? order by ADJUSTMENTDATE", mountingOrderId);
	}

	/** The dismounted (negative) quantity of the mounting order at the date. */
	@Override
	public int getRentalQuantitiesForDismounting(long mountingOrderId, Date date) throws ServerArchipelException {
		return (int) queryLong("select nvl(sum(-QUANTITY), 0) from RENTALQTYADJUSTMENT where MOUNTINGORDER_ID = ? and QUANTITY < 0 and ADJUSTMENTDATE = ?",
				mountingOrderId, date);
	}

	/** conditionMap holds the mounting order ids; mounting gives the added, otherwise the removed quantities. */
	@Override
	public ArrayList getRQAForMountDismountOrder(ArrayList conditionMap, boolean mounting) throws ServerArchipelException {
		ArrayList<RentalQuantityAdjustment> al = new ArrayList<RentalQuantityAdjustment>();
		for (Object id : conditionMap == null ? new ArrayList<Object>() : conditionMap) {
			al.addAll(query(getSelect() + " where MOUNTINGORDER_ID = ? and QUANTITY " + (mounting ? ">" : "<") + " 0", SqlRows.toLong(id)));
		}
		return al;
	}

	@Override
	public void updateMountingOrder(long originalMountingOrderId, long repeatedMountingOrderId) throws ServerArchipelException {
		execute("update RENTALQTYADJUSTMENT set MOUNTINGORDER_ID = ? where MOUNTINGORDER_ID = ?", repeatedMountingOrderId, originalMountingOrderId);
	}

	/** Writes per distribution point line of the customer its rented quantity today to the file. */
	@Override
	public void automaticBilling(long companyId, long invoicePeriodId, long customerId, FileWriter fileWriter) throws ServerArchipelException {
		try {
			for (Object[] row : SqlRows.rows("select R.PRODUCTLISTPERDISTRIBPOINT_ID, sum(R.QUANTITY)" + FROM + " where" + COUNTED
					+ " and T.CUSTOMER_ID = ? and R.ADJUSTMENTDATE <= ? group by R.PRODUCTLISTPERDISTRIBPOINT_ID order by 1", customerId, today())) {
				fileWriter.write(row[0] + ";" + row[1] + System.lineSeparator());
			}
		} catch (java.io.IOException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/** The customer's rented quantity of the customer product line, for the fee of cancelling it. */
	@Override
	public int getRentAmountForCancellationFee(long customerId, long plpcId) throws ServerArchipelException {
		return sum(" and T.CUSTOMER_ID = ? and R.ADJUSTMENTDATE <= ? and exists (select 1 from PRODUCTLISTPERCUSTOMER C where C.PRODUCTLISTPERCUSTOMER_ID = ?"
				+ " and C.PRODUCT_ID = P.PRODUCT_ID and C.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID)", customerId, today(), plpcId);
	}

	/** Future adjustments of the distribution point line are moved to the line of the preferred customer product line. */
	@Override
	public void updateFutureRQA(long plpdId, long preferedPlpcId) throws ServerArchipelException {
		long target = SqlRows.longValue("select P.PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT P, PRODUCTLISTPERCUSTOMER C, PRODUCTLISTPERDISTRIBPOINT O"
				+ " where C.PRODUCTLISTPERCUSTOMER_ID = ? and O.PRODUCTLISTPERDISTRIBPOINT_ID = ? and P.DISTRIBUTIONPOINT_ID = O.DISTRIBUTIONPOINT_ID"
				+ " and P.PRODUCT_ID = C.PRODUCT_ID and P.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID", preferedPlpcId, plpdId);
		if (target > 0) {
			execute("update RENTALQTYADJUSTMENT set PRODUCTLISTPERDISTRIBPOINT_ID = ? where PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE > ?", target, plpdId, today());
		}
	}

	@Override
	public ArrayList getCollectionForRelatedLoanBilling(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		return getCollection(selectionCriteria);
	}

	/** The adjustments of the distribution point line from the date on; a null quantity counts as maxForNullValue. */
	@Override
	public ArrayList getCircInventoryPerProductDip(long plpdId, long invoicePeriodId, long productId, long sizeId, Date rqaLowerDate, int maxForNullValue)
			throws ServerArchipelException {
		ArrayList<RentalQuantityAdjustment> al = query(getSelect() + " where PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE >= ? order by ADJUSTMENTDATE",
				plpdId, rqaLowerDate);
		for (Object[] row : SqlRows.rows("select RENTALQTYADJUSTMENT_ID from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? and QUANTITY is null", plpdId)) {
			for (RentalQuantityAdjustment r : al) {
				if (r.getID() == SqlRows.toLong(row[0])) {
					r.setQuantity(maxForNullValue);
				}
			}
		}
		return al;
	}

	/** The loan quantity (adjustments with origin 2) of the customer product line still outstanding, at a cost center when given. */
	@Override
	public int getOustandingLoanPerPLPCustomerForPLPC(long companyId, long customerId, long costCenterId, long companyId2, Date optionalDateFrom, long plpcId)
			throws ServerArchipelException {
		return sum(" and R.ORIGIN = 2 and T.CUSTOMER_ID = ? and (? <= 0 or nvl(D.COSTCENTER_ID, T.COSTCENTER_ID) = ?) and (? is null or R.ADJUSTMENTDATE >= ?)"
				+ " and exists (select 1 from PRODUCTLISTPERCUSTOMER C where C.PRODUCTLISTPERCUSTOMER_ID = ? and C.PRODUCT_ID = P.PRODUCT_ID"
				+ " and C.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID)", customerId, costCenterId, costCenterId, optionalDateFrom, optionalDateFrom, plpcId);
	}

	/** The first distribution point line of the customer product line, or 0. */
	private static long plpdOf(long plpcId) throws ServerArchipelException {
		return SqlRows.longValue("select min(P.PRODUCTLISTPERDISTRIBPOINT_ID) from PRODUCTLISTPERDISTRIBPOINT P join DISTRIBUTIONPOINT D on D.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID"
				+ " join DEPARTMENT T on T.DEPARTMENT_ID = D.DEPARTMENT_ID join PRODUCTLISTPERCUSTOMER C on C.CUSTOMER_ID = T.CUSTOMER_ID and C.PRODUCT_ID = P.PRODUCT_ID"
				+ " and C.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID where C.PRODUCTLISTPERCUSTOMER_ID = ?", plpcId);
	}

	/** Creates today's adjustment of the customer product line's first distribution point line, made by a non-garment MBYO. */
	@Override
	public RentalQuantityAdjustment createRQARecordPerDistributionPoints(long plpcId, int amount, ReasonCode reasonCode, long nonGarmentMbyoId)
			throws ServerArchipelException {
		long plpd = plpdOf(plpcId);
		if (plpd <= 0) {
			return null;
		}
		RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
		rqa.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpd));
		rqa.setAdjustmentDate(today());
		rqa.setQuantity(amount);
		rqa.setReasonCode(reasonCode);
		create(rqa);
		if (nonGarmentMbyoId > 0) {
			execute("update RENTALQTYADJUSTMENT set NONGARMENTMBYO_ID = ? where RENTALQTYADJUSTMENT_ID = ?", nonGarmentMbyoId, rqa.getID());
		}
		return rqa;
	}

	/** Takes the associated rented quantity back (negative adjustment) to close the MBYO period. */
	@Override
	public RentalQuantityAdjustment createRentalQtyToClosePeriod(NonGarmentMBYO nggMbyo, ProductListPerCustomer plpCust, ReasonCode reasonCode, int assocRentQuantity)
			throws ServerArchipelException {
		return createRQARecordPerDistributionPoints(plpCust.getID(), -assocRentQuantity, reasonCode, nggMbyo == null ? 0 : nggMbyo.getID());
	}

	/** Whether a non-garment MBYO adjustment exists for the customer product line (its caller passes the line's id). */
	@Override
	public boolean isCOG(long plpcId) throws ServerArchipelException {
		return SqlRows.exists("select 1 from RENTALQTYADJUSTMENT R where R.NONGARMENTMBYO_ID is not null and R.PRODUCTLISTPERDISTRIBPOINT_ID in"
				+ " (select P.PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT P join DISTRIBUTIONPOINT D on D.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID"
				+ " join DEPARTMENT T on T.DEPARTMENT_ID = D.DEPARTMENT_ID join PRODUCTLISTPERCUSTOMER C on C.CUSTOMER_ID = T.CUSTOMER_ID"
				+ " and C.PRODUCT_ID = P.PRODUCT_ID and C.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID where C.PRODUCTLISTPERCUSTOMER_ID = ?)", plpcId);
	}

	/** Sets the Monday quantity of the distribution point line's adjustment of the QMG (by its remark key) from today on. */
	@Override
	public void updateRQAForQMG(long plpdId, int quantityMon, String shortKeyIdent) throws ServerArchipelException {
		execute("update RENTALQTYADJUSTMENT set QUANTITY = ? where PRODUCTLISTPERDISTRIBPOINT_ID = ? and REMARK = ? and ADJUSTMENTDATE >= ?", quantityMon, plpdId,
				shortKeyIdent, today());
	}

	/** The quantity of the adjustment's distribution point line rented before the first day of next month, the adjustment itself left out. */
	@Override
	public int getSumRQAForQMGChecks(long rqaId, DTOProductListPerCustomer returnedPlpc, Date firstDayNextMonth) throws ServerArchipelException {
		return sum(" and R.RENTALQTYADJUSTMENT_ID <> ? and R.ADJUSTMENTDATE < ? and R.PRODUCTLISTPERDISTRIBPOINT_ID ="
				+ " (select PRODUCTLISTPERDISTRIBPOINT_ID from RENTALQTYADJUSTMENT where RENTALQTYADJUSTMENT_ID = ?)", rqaId, firstDayNextMonth, rqaId);
	}
}
