package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DTODistributionPointProduct;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Delivery variations (DELIVERYVARIATIONS): quantities to deliver more or less than the standard
 * for a distribution point, article and date, taken onto a packing note when processed.
 */
@Repository
public class PDDeliveryVariations extends MappedPD<DeliveryVariations> implements IPDDeliveryVariations {

	/** Origin of the variations of an unrelated loan. */
	private static final int ORIGIN_UNRELATED_LOAN = 7;

	/** The distribution points of a customer (first parameter), of one department when the second and third parameter are above 0. */
	private static final String OF_CUSTOMER = " DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP"
			+ " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ? and (? <= 0 or D.DEPARTMENT_ID = ?))";

	/**
	 * Exact match, so here a null size or finishing method never matches.
	 */
	private static final String ARTICLE = " DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?";

	public PDDeliveryVariations() {
		super(DeliveryVariations.class, "DELIVERYVARIATIONS");
		// The object's own update info fields are those of the base class.
		columns.remove("SYSTEMUSER_ID");
		columns.remove("TIMESTAMP");
		// The update info columns are taken out and appended last, which fixes their bind
		// position. CREATE has id, the columns, user and timestamp: columns.size() + 3
		// placeholders. STORE binds the columns, user, timestamp, then the id.
		String cols = String.join(", ", columns.keySet());
		CREATE = "insert into " + table + " (" + idColumn + ", " + cols + ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(columns.size() + 3) + ")";
		STORE = "update " + table + " set " + String.join(" = ?, ", columns.keySet()) + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + idColumn + " = ?";
		LOAD = getSelect() + " where " + idColumn + " = ?";
	}

	@Override
	public void createOrStoreDV(DeliveryVariations dv) throws ServerArchipelException {
		// An object without an id reuses an existing row with the same key, so repeated saves do
		// not add rows.
		long id = dv.getID() > 0 ? dv.getID() : getUnique(dv);
		if (id > 0) {
			dv.setID(id);
			store(dv);
		} else {
			create(dv);
		}
	}

	/**
	 * The variations taken onto the notes of the packing note lines (ids) for their articles, per
	 * article "productID*sizeID*finishingMethodID" (the invoice generators look them up so).
	 */
	@Override
	public HashMap<?, ?> getAllForPackingNoteLine(List list) throws ServerArchipelException {
		HashMap<String, ArrayList<DeliveryVariations>> map = new HashMap<>();
		for (Object id : list) {
			// Oracle treats a null in || as empty: product 12, size 3, method 5 give "12*3*5", and
			// a null size gives "12**5".
			String article = queryString("select PRODUCT_ID || '*' || SIZEDEFINITION_ID || '*' || FINISHINGMETHOD_ID from PACKINGNOTELINE"
					+ " where PACKINGNOTELINE_ID = ?", id);
			// Variations match a line by its note and its full article.
			ArrayList<DeliveryVariations> dvs = query(getSelect("DV") + " join PACKINGNOTELINE PNL on PNL.PACKINGNOTE_ID = DV.PACKINGNOTE_ID"
					+ " and PNL.PRODUCT_ID = DV.PRODUCT_ID and PNL.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID and PNL.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID"
					+ " where PNL.PACKINGNOTELINE_ID = ?", id);
			// Lines with the same article share one list.
			if (article != null && !dvs.isEmpty()) {
				map.computeIfAbsent(article, k -> new ArrayList<>()).addAll(dvs);
			}
		}
		return map;
	}

	/**
	 * The variations on the packing notes of the "packingNoteList" condition (a list of ids), or
	 * else those the criteria select (e.g. PACKINGNOTE_ID of one note).
	 */
	@Override
	public ArrayList<DeliveryVariations> getAllWithPackingNote(SelectionCriteria sc) throws ServerArchipelException {
		if (sc.getConditionForField("packingNoteList") == null) {
			return getCollection(sc);
		}
		List<?> ids = (List<?>) sc.getConditionForField("packingNoteList").value;
		// An empty id list returns early, since "in ()" is not valid SQL.
		return ids.isEmpty() ? new ArrayList<>()
				: query(getSelect() + " where PACKINGNOTE_ID in (" + getParams(ids.size()) + ") order by " + idColumn, ids.toArray());
	}

	/** What the open variations of the article leave over a whole number of bundles of the size. */
	@Override
	public int getBundleQtyRemainderForDeliverVariation(DTODistributionPointProduct dto, Integer bundleQty) throws ServerArchipelException {
		// Only open variations for the date count.
		long sum = queryLong("select NVL(sum(AMOUNT), 0) from " + table + " where" + ARTICLE + " and DELIVERYDATE = ? and PROCESSED = 'N'",
				dto.getDistributionPointID(), dto.getProductID(), dto.getSizeID(), dto.getFinshingMethodID(), dto.getDeliveryDate());
		// E.g. a sum of 23 with bundles of 10 leaves 3. A missing or non-positive bundle size
		// gives 0. A negative sum keeps its sign under Java's %.
		return bundleQty == null || bundleQty <= 0 ? 0 : (int) (sum % bundleQty);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean value, boolean value2, boolean value3) throws ServerArchipelException {
		// The three flags do not change the selection.
		return getCollection(sc);
	}

	/** Criteria may also select by the plant of the variation's process business unit, which the object does not carry. */
	@Override
	public String getDBColumnByProperty(String property) {
		// The subquery refers to the table by name, so the statement it goes into must not alias
		// the table.
		return "processPlant".equals(property) ? "(select BU.PLANT_ID from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = " + table + ".PROCESSBUSINESSUNIT_ID)"
				: super.getDBColumnByProperty(property);
	}

	/** The amount of the unrelated loan of the customer's distribution point for the article on the date. */
	@Override
	public int getDeliveryAmountFromUnrelatedLoan(Date date, long productID, long sizeID, long customerID, long distributionPointID) throws ServerArchipelException {
		// The sum spans all finishing methods and processed states; ORIGIN limits it to
		// unrelated-loan variations.
		return (int) queryLong("select NVL(sum(AMOUNT), 0) from " + table + " where DELIVERYDATE = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " and DISTRIBUTIONPOINT_ID = ? and ORIGIN = ?", date, productID, sizeID, distributionPointID, ORIGIN_UNRELATED_LOAN);
	}

	/** The id of the variation with the same article, date, origin, processed state and reasons; -1 when none. */
	@Override
	public long getUnique(DeliveryVariations dv) throws ServerArchipelException {
		// Two variations count as the same only when all of these columns match.
		return findUnique(dv, "DISTRIBUTIONPOINT_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID", "DELIVERYDATE", "ORIGIN", "PROCESSED",
				"REASONCODE_ID", "ADJUSTMENTREASON_ID");
	}

	/** Processed variations of the moved stop's notes take the new delivery date. */
	@Override
	public void updateProcessedDeliveryVariationsForMoveStop(long stopID, Date date) throws ServerArchipelException {
		// Only processed variations, tied to the stop's notes, move here; open ones move by date
		// in the other method.
		execute("update " + table + " set DELIVERYDATE = ? where PROCESSED = 'Y' and PACKINGNOTE_ID in (select PACKINGNOTE_ID from PACKINGNOTE where STOP_ID = ?)",
				date, stopID);
	}

	/** The variations on the bulk note and on the notes packed on it (BULKPACKINGNOTE_ID). */
	@Override
	public ArrayList<DeliveryVariations> getAllWithBulkPackingNote(long packingNoteID) throws ServerArchipelException {
		// Covers the bulk note itself and every note whose BULKPACKINGNOTE_ID points to it.
		return query(getSelect() + " where PACKINGNOTE_ID in (select PACKINGNOTE_ID from PACKINGNOTE where PACKINGNOTE_ID = ? or BULKPACKINGNOTE_ID = ?) order by "
				+ idColumn, packingNoteID, packingNoteID);
	}

	/** The variation of the article, date and origin (processed as given), with its cause note, reference and reasons; null when none. */
	@Override
	public DeliveryVariations getDeliveryVariationsByUniqueIndex(long dpID, long productID, long sizeID, long fmID, long plantDepartmentID, boolean processed,
			Date date, int origin, long causeNoteID, boolean updateRentQty, int soilCountSubType, String reference, Object webOrderLineID, long deliveryVariationID,
			long reasonCodeID, long adjustmentReasonID) throws ServerArchipelException {
		// NVL maps nulls to the values callers pass for none: -1 for ids, 0 for the sub type, a
		// space for the reference. A null reference therefore matches a null one.
		return queryOne(getSelect() + " where" + ARTICLE + " and DELIVERYDATE = ? and ORIGIN = ? and PROCESSED = ? and NVL(CAUSENOTE_ID, -1) = ?"
				+ " and NVL(SOILCOUNTSUBTYPE, 0) = ? and NVL(REFERENCE, ' ') = NVL(?, ' ') and NVL(REASONCODE_ID, -1) = ? and NVL(ADJUSTMENTREASON_ID, -1) = ?",
				dpID, productID, sizeID, fmID, date, origin, processed ? "Y" : "N", causeNoteID, soilCountSubType, reference, reasonCodeID, adjustmentReasonID);
	}

	/** [id, amount] of the open variation of the article, date and origin; empty when none. */
	@Override
	public ArrayList getDeliveryVariationsQtyForCompleteSettlement(long dpID, long productID, long sizeID, long fmID, Date date, int origin, boolean updateRentQty)
			throws ServerArchipelException {
		ArrayList result = new ArrayList(2);
		// A null UPDATERENTQTY counts as N.
		DeliveryVariations dv = queryOne(getSelect() + " where" + ARTICLE + " and DELIVERYDATE = ? and ORIGIN = ? and NVL(UPDATERENTQTY, 'N') = ? and PROCESSED = 'N'",
				dpID, productID, sizeID, fmID, date, origin, updateRentQty ? "Y" : "N");
		if (dv != null) {
			result.add(Long.valueOf(dv.getID()));
			// An Integer amount follows the Long id; callers read them by position.
			result.add(Integer.valueOf(dv.getAmount()));
		}
		return result;
	}

	/** Open variations of the stop's customer for the old driving date move to the new one. */
	@Override
	public void updateNotProcessedDeliveryVariationsForMoveStop(long stopID, Date oldDate, Date newDate) throws ServerArchipelException {
		// Moves every open variation of the stop's customer on the old date, across all its
		// distribution points.
		execute("update " + table + " set DELIVERYDATE = ? where PROCESSED = 'N' and DELIVERYDATE = ? and DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID"
				+ " from DISTRIBUTIONPOINT DP join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID join STOP S on S.CUSTOMER_ID = D.CUSTOMER_ID where S.STOP_ID = ?)",
				newDate, oldDate, stopID);
	}

	/** Open variations of the product list line's article are rented from the business unit. */
	@Override
	public void updateRentBusinessUnitFromPLPC(ProductListPerCustomer plpc, long businessUnitID) throws ServerArchipelException {
		// The two -1 values switch off the department filter of OF_CUSTOMER, so all of the
		// customer's distribution points are covered.
		execute("update " + table + " set INTERNALPROCESSINGBU_ID = ? where PROCESSED = 'N' and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?"
				+ " and" + OF_CUSTOMER, businessUnitID, plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
				plpc.getCustomer().getID(), -1L, -1L);
	}

	@Override
	public ArrayList getAllDeliveryVariationScansForOutscanSort(Date date, long customerID, long departmentID, boolean calledFromScansAndCountsDialog, Object value4)
			throws ServerArchipelException {
		// Calls the wider form with -1 for the processing and internal units and fromOSB false.
		return new ArrayList<>(getAllDeliveryVariationScansForOutscanSort(date, customerID, departmentID, calledFromScansAndCountsDialog, -1L, -1L, -1L, -1L, false));
	}

	/** The open variations of the customer (department when above 0) for the date, one delivery scan each. */
	@Override
	public List<DeliveryScan> getAllDeliveryVariationScansForOutscanSort(Date deliveryDate, long customerID, long departmentID,
			boolean calledFromScansAndCountsDialog, long processingBusinessUnitID, long processingPlantDepartmentID,
			long internalBusinessUnitID, long internalPlantDepartmentID, boolean fromOSB) throws ServerArchipelException {
		List<DeliveryScan> scans = new ArrayList<>();
		// departmentID binds twice, for the (? <= 0 or ...) test.
		for (DeliveryVariations dv : query(getSelect() + " where DELIVERYDATE = ? and PROCESSED = 'N' and" + OF_CUSTOMER,
				deliveryDate, customerID, departmentID, departmentID)) {
			DeliveryScan ds = new DeliveryScan();
			ds.setDeliveryVariationId(dv.getID());
			ds.setCustomerLink(new CustomerLink(customerID));
			ds.setDistributionPointLink(new DistributionPointLink(dv.getDistributionPoint().getID()));
			ds.setProductLink(new ProductLink(dv.getProduct().getID()));
			ds.setSizeDefinitionLink(new SizeDefinitionLink(dv.getSizeDefinition().getID()));
			ds.setFinishingMethod(dv.getFinishingMethod());
			// The variation's amount is given as the scan's no-delivery count.
			ds.setOutScanNoDelivery(dv.getAmount());
			ds.setPlannedDeliveryDate(deliveryDate);
			// A variation with an end date is marked as a delivery variation for a loan.
			ds.setDeliveryvariationForLoan(dv.getEndDate() != null);
			scans.add(ds);
		}
		return scans;
	}
}
