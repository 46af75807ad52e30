/*
 * Reads and updates grade stocks, the per-grade rows under a stock definition. They are used for
 * stock moves, work order reservations, purchasing and out-of-stock handling. Most queries select
 * B's mapped columns and join the definition C and the grade Q through OF_SDI. They filter by
 * stock room, product, size and owner, with a NULL customer read as -1 and a NULL CUSTOMEROWNED as
 * 'N', and quantity sums take NULL as 0. For purchasing, getSDIListForPurchasingExternal picks the
 * definition ids and getSDIListForPurchasingInternal narrows them to the internal supply chain.
 * getCollection turns their grade stocks into transfer objects, and updateQtyOrdered adds ordered
 * quantities.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.DTOStockReservationPerGrade;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Stock per grade of a stock definition (STOCKRESERVATIONPERGRADE): the non-unique quantity on
 * stock, what is reserved of it and of the unique items, and what is on order.
 */
@Repository
public class PDStockReservationPerGrade extends MappedPD<StockReservationPerGrade> implements IPDStockReservationPerGrade {

	/** The grade stocks of a stock room, product (and size) and owner, joined with their definitions (C) and grades (Q). */
	private static final String OF_SDI = " B join STOCKDEFINITIONPERITEM C on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID"
			+ " join QUALITYGRADE Q on Q.QUALITYGRADE_ID = B.QUALITYGRADE_ID";

	public PDStockReservationPerGrade() {
		super(StockReservationPerGrade.class);
	}

	/**
	 * Cuts the last two characters from the mapped select for alias B so the joins of OF_SDI can
	 * be appended; this relies on the form getSelect returns.
	 */
	private String select() {
		return getSelect("B").substring(0, getSelect("B").length() - 2);
	}

	@Override
	public StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID,
			long qualityGradeID) throws ServerArchipelException {
		// Finds the grade stock through the full definition key plus the quality grade.
		return queryOne(select() + OF_SDI + " where C.STOCKROOM_ID = ? and C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ? and NVL(C.CUSTOMEROWNED, 'N') = ?"
				+ " and NVL(C.CUSTOMER_ID, -1) = ? and B.QUALITYGRADE_ID = ?", stockRoomID, productID, sizeID, customerOwned, customerID, qualityGradeID);
	}

	@Override
	public StockReservationPerGrade getStockReservationPerGrade(long sdiID, long qualityGradeID) throws ServerArchipelException {
		// The definition id is already known here, so no join is needed.
		return queryOne(getSelect() + " where STOCKDEFINITIONPERITEM_ID = ? and QUALITYGRADE_ID = ?", sdiID, qualityGradeID);
	}

	@Override
	public void storeInfo(StockReservationPerGrade srg) throws ServerArchipelException {
		store(srg);
	}

	@Override
	public boolean checkOutOfService(long stockRoomID, long productID, long sizeID, long qualityGradeID, Boolean relatedCustomer, long customerID)
			throws ServerArchipelException {
		// True when any out-of-service period of the product covers today; a NULL end date counts
		// as still running.
		return queryLong("select count(*) from OUTOFSERVICEPRODUCT where PRODUCT_ID = ? and STARTDATE <= CURRENT_DATE"
				+ " and (ENDDATE is null or ENDDATE >= CURRENT_DATE)", productID) > 0;
	}

	@Override
	public ArrayList getAllProductsForMoveStockWithinStockroom(long stockRoomLocationID, String minProductCode, String maxProductCode,
			String minSizeCode, String maxSizeCode, int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long customerID)
			throws ServerArchipelException {
		// Grade stocks with a positive quantity on the location, with product and size codes
		// within the bounds (a null bound is open). They are optionally limited to the customer,
		// match the owned flag, and come ordered by product code, then size code. With
		// minProductCode null and maxProductCode "B", all codes up to "B" qualify.
		return query(select() + OF_SDI + " join PRODUCT P on P.PRODUCT_ID = C.PRODUCT_ID join SIZEDEFINITION S on S.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID"
				+ " where B.STOCKRESERVATIONPERGRADE_ID in (select STOCKRESERVATIONPERGRADE_ID from STOCKQUANTITY where STOCKROOMLOCATION_ID = ?"
				+ " and QTYNONUNIQUE > 0) and P.CODE between NVL(?, P.CODE) and NVL(?, P.CODE) and S.CODE between NVL(?, S.CODE) and NVL(?, S.CODE)"
				+ " and (? = 'N' or C.CUSTOMER_ID = ?) and NVL(C.CUSTOMEROWNED, 'N') = ? order by P.CODE, S.CODE", stockRoomLocationID, minProductCode,
				maxProductCode, minSizeCode, maxSizeCode, customerRelatedStock, customerID, customerOwnedStock);
	}

	/** Non-unique stock reserved for the work order line that is still on stock. */
	@Override
	public int getAvailableNUQuantityForWO(long workOrderLineID) throws ServerArchipelException {
		// Reservations of stock type 1 for the line, each capped at the grade stock's quantity: 5
		// reserved on a grade stock holding 3 counts as 3.
		return (int) queryLong("select NVL(sum(least(R.QUANTITY, B.QTYNONUNIQUE)), 0) from WORKORDERLINERESERVATION R join STOCKRESERVATIONPERGRADE B"
				+ " on B.STOCKRESERVATIONPERGRADE_ID = R.STOCKRESERVATIONPERGRADE_ID where R.WORKORDERLINE_ID = ? and R.STOCKTYPE = 1", workOrderLineID);
	}

	/** The grade stocks of the product size in the stock room (best grade first) usable for the line, this size first. */
	@Override
	public ArrayList getMixedStockReservationsPerGradePerLocation(long stockRoomID, long productID, long sizeID, boolean customerOwned,
			boolean customerRelated, long customerID, int priorityGrade, long unfinishedSizeID, boolean hasAlternativeSize, long workOrderLineID)
			throws ServerArchipelException {
		// The size and its unfinished size are both accepted. Rows of the requested size come
		// first, then by grade priority. A priorityGrade of 0 or less lifts the grade limit, and a
		// customerRelated value of false admits any customer.
		return query(select() + OF_SDI + " where C.STOCKROOM_ID = ? and C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID in (?, ?)"
				+ " and NVL(C.CUSTOMEROWNED, 'N') = ? and (? = 'N' or C.CUSTOMER_ID = ?) and (? <= 0 or Q.PRIORITY <= ?)"
				+ " order by case when C.SIZEDEFINITION_ID = ? then 0 else 1 end, Q.PRIORITY", stockRoomID, productID, sizeID, unfinishedSizeID,
				customerOwned, customerRelated, customerID, priorityGrade, priorityGrade, sizeID);
	}

	@Override
	public ArrayList getMixedStockReservationsPerGrade(long stockRoomID, long productID, long sizeID, boolean customerOwned, boolean customerRelated,
			long customerID, int priorityGrade, long unfinishedSizeID, boolean hasAlternativeSize, long workOrderLineID) throws ServerArchipelException {
		// Forwards to the per-location variant with the same arguments.
		return getMixedStockReservationsPerGradePerLocation(stockRoomID, productID, sizeID, customerOwned, customerRelated, customerID, priorityGrade,
				unfinishedSizeID, hasAlternativeSize, workOrderLineID);
	}

	/** Non-unique stock of the product size (and its unfinished size) not reserved, in grades up to the priority. */
	@Override
	public long getNUQuantityOnStock(long productID, long sizeID, long customerID, int priorityGrade, long unfinishedSizeID, boolean addAlternativeSizes,
			long stockRoomID) throws ServerArchipelException {
		// The table name comes before OF_SDI because OF_SDI starts with the alias B. A stockRoomID
		// of 0 or less covers all stock rooms. Two grades, with 10 on stock and 4 reserved, and 3
		// on stock and none reserved, give 9.
		return queryLong("select NVL(sum(NVL(B.QTYNONUNIQUE, 0) - NVL(B.QTYNONUNIQUERESERVED, 0)), 0) from STOCKRESERVATIONPERGRADE" + OF_SDI
				+ " where C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID in (?, ?) and NVL(C.CUSTOMER_ID, -1) = ? and (? <= 0 or Q.PRIORITY <= ?)"
				+ " and (? <= 0 or C.STOCKROOM_ID = ?)", productID, sizeID, unfinishedSizeID, customerID, priorityGrade, priorityGrade, stockRoomID,
				stockRoomID);
	}

	/**
	 * Sums the expression over the grade stocks of srpg's definition. With fixedGrade only srpg's
	 * own row counts. Otherwise "? > 0" keeps the two bind values and admits every grade of the
	 * definition while srpg's id is positive. Grades holding 4 and 6 give srpg's own value when
	 * fixed, else 10.
	 */
	private long sumOfDefinition(String expression, StockReservationPerGrade srpg, boolean fixedGrade) throws ServerArchipelException {
		return queryLong("select NVL(sum(" + expression + "), 0) from STOCKRESERVATIONPERGRADE B where B.STOCKDEFINITIONPERITEM_ID ="
				+ " (select STOCKDEFINITIONPERITEM_ID from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?)"
				+ (fixedGrade ? " and B.STOCKRESERVATIONPERGRADE_ID = ?" : " and ? > 0"), srpg.getID(), srpg.getID());
	}

	/** The stock on hand (of the grade when grades are purchased separately, else of all grades of the definition). */
	@Override
	public long getPhysicalOnStock(StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation, int genPurchaseReqForGrades)
			throws ServerArchipelException {
		// Only fixed-grade reservation together with genPurchaseReqForGrades 1 narrows the sum to
		// the one grade.
		return sumOfDefinition("NVL(B.QTYNONUNIQUE, 0)", srpg, fixedGradeReservation && genPurchaseReqForGrades == 1);
	}

	@Override
	public long getQtyReservedAlreadyOrdered(StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation, int genPurchaseReqForGrades)
			throws ServerArchipelException {
		// Non-unique and unique ordered quantities together.
		return sumOfDefinition("NVL(B.QTYNONUNIQUEORDERED, 0) + NVL(B.QTYUNIQUEORDERED, 0)", srpg, fixedGradeReservation && genPurchaseReqForGrades == 1);
	}

	@Override
	public long getQtyReserved(StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation, int genPurchaseReqForGrades)
			throws ServerArchipelException {
		// Non-unique and unique reserved quantities together.
		return sumOfDefinition("NVL(B.QTYNONUNIQUERESERVED, 0) + NVL(B.QTYUNIQUERESERVED, 0)", srpg, fixedGradeReservation && genPurchaseReqForGrades == 1);
	}

	/** The grade stocks of the product in the stock room (of the owner), sizes in order; only those with stock when asked. */
	@Override
	public ArrayList getSizesReserved(long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc,
			boolean notEmptyOnly) throws ServerArchipelException {
		// Forwards with no selection criteria.
		return getSizesReserved(null, stockRoomID, productID, customerOwned, customerID, storeNonUniqueLoc, notEmptyOnly);
	}

	@Override
	public ArrayList getSizesReserved(long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc,
			long sizeID, long qualityGradeID) throws ServerArchipelException {
		// One size and grade of the product, ordered by grade priority.
		return query(select() + OF_SDI + " where C.STOCKROOM_ID = ? and C.PRODUCT_ID = ? and NVL(C.CUSTOMEROWNED, 'N') = ? and NVL(C.CUSTOMER_ID, -1) = ?"
				+ " and C.SIZEDEFINITION_ID = ? and B.QUALITYGRADE_ID = ? order by Q.PRIORITY", stockRoomID, productID, customerOwned, customerID, sizeID, qualityGradeID);
	}

	@Override
	public ArrayList getSizesReserved(SelectionCriteria sc, long stockRoomID, long productID, boolean customerOwned, long customerID,
			boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException {
		// notEmptyOnly keeps rows with non-unique stock or unique reservations above 0. Rows come
		// ordered by size code, then by grade priority.
		return query(select() + OF_SDI + " join SIZEDEFINITION S on S.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID where C.STOCKROOM_ID = ?"
				+ " and C.PRODUCT_ID = ? and NVL(C.CUSTOMEROWNED, 'N') = ? and NVL(C.CUSTOMER_ID, -1) = ?"
				+ (notEmptyOnly ? " and (NVL(B.QTYNONUNIQUE, 0) > 0 or NVL(B.QTYUNIQUERESERVED, 0) > 0)" : "") + " order by S.CODE, Q.PRIORITY",
				stockRoomID, productID, customerOwned, customerID);
	}

	/** The grade stocks of the stock definitions given, as transfer objects for purchasing. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean flag, boolean flag2, boolean flag3, ArrayList<Long> sdiIDs) throws ServerArchipelException {
		// Each definition id, in list order, yields one transfer object per grade stock, ordered
		// by grade id. The definition's default supplier (0 when none) and the grade's new-garment
		// flag are read per row by separate queries, and the quantities are cast to int.
		ArrayList<DTOStockReservationPerGrade> al = new ArrayList<>();
		for (Long sdi : sdiIDs) {
			for (StockReservationPerGrade srg : query(getSelect() + " where STOCKDEFINITIONPERITEM_ID = ? order by QUALITYGRADE_ID", sdi)) {
				DTOStockReservationPerGrade dto = new DTOStockReservationPerGrade();
				dto.setID(srg.getID());
				dto.setStockDefinitionPerItemID(sdi);
				dto.setQtyNonUnique((int) srg.getQtyNonUnique());
				dto.setQtyNonUniqueReserved((int) srg.getQtyNonUniqueReserved());
				dto.setQtyNonUniqueOrdered((int) srg.getQtyNonUniqueOrdered());
				dto.setQtyUniqueReserved((int) srg.getQtyUniqueReserved());
				dto.setQtyUniqueOrdered((int) srg.getQtyUniqueOrdered());
				dto.setSupplierID(queryLong("select NVL(DEFAULTSUPPLIER_ID, 0) from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = ?", sdi));
				// A grade stock without a quality grade counts as not new; otherwise only
				// NEWGARMENT 'Y' counts as new.
				dto.setNewGarment(srg.getQualityGrade() != null
						&& "Y".equals(queryString("select NEWGARMENT from QUALITYGRADE where QUALITYGRADE_ID = ?", srg.getQualityGrade().getID())));
				al.add(dto);
			}
		}
		return al;
	}

	@Override
	public ArrayList getProductsInStockForGrid(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<StockReservationPerGrade> al = getCollection(sc);
		// Drops rows that have neither non-unique stock nor unique reservations above 0.
		al.removeIf(s -> s.getQtyNonUnique() <= 0 && s.getQtyUniqueReserved() <= 0);
		return al;
	}

	/**
	 * The stock definitions of the stock room to purchase for from outside suppliers: those below
	 * their minimum stock (or, for reservations only, with reservations not covered by stock),
	 * whose default supplier is of the supplier type and the purchase type (0 external, 1 internal,
	 * negative both) and which meet the selection's supplier, product groups, product and MRP code.
	 */
	@Override
	public ArrayList<Long> getSDIListForPurchasingExternal(int supplierType, long stockRoomID, int genPurchaseReqForGrades, int purchaseType,
			boolean allDefinitions, SelectionCriteria sc, boolean reservationsOnly) throws ServerArchipelException {
		// A definition qualifies when allDefinitions is set, or when its projected stock falls
		// below the minimum. Projected stock is on hand plus ordered minus reserved, over all
		// grades; the minimum is MINQTYNEW, or 0 for reservationsOnly. On hand 5, ordered 2 and
		// reserved 4 give 3, below a MINQTYNEW of 5, but not below 0. A supplier type or purchase
		// type below 0 skips its test, and a definition without a default supplier reads as type
		// 0.
		StringBuilder sql = new StringBuilder("select C.STOCKDEFINITIONPERITEM_ID from STOCKDEFINITIONPERITEM C join PRODUCT P on P.PRODUCT_ID = C.PRODUCT_ID"
				+ " left join SUPPLIER S on S.SUPPLIER_ID = C.DEFAULTSUPPLIER_ID where C.STOCKROOM_ID = ? and (? = 'Y' or"
				+ " (select NVL(sum(NVL(B.QTYNONUNIQUE, 0) + NVL(B.QTYNONUNIQUEORDERED, 0) + NVL(B.QTYUNIQUEORDERED, 0) - NVL(B.QTYNONUNIQUERESERVED, 0)"
				+ " - NVL(B.QTYUNIQUERESERVED, 0)), 0) from STOCKRESERVATIONPERGRADE B where B.STOCKDEFINITIONPERITEM_ID = C.STOCKDEFINITIONPERITEM_ID)"
				+ " < case when ? = 'Y' then 0 else NVL(C.MINQTYNEW, 0) end) and (? < 0 or NVL(S.SUPPLIERTYPE, 0) = ?) and (? < 0 or NVL(S.SUPPLIERTYPE, 0) = ?)");
		// The bind values follow the placeholders in order: stock room, the two flags, then the
		// two type pairs; each matched condition appends one more.
		List<Object> params = new ArrayList<>(Arrays.asList(stockRoomID, allDefinitions, reservationsOnly, supplierType, supplierType, purchaseType, purchaseType));
		// A null sc adds no filters.
		for (int i = 0; sc != null && i < sc.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject co = sc.getCondition(i);
			// Only these four fields add a filter; any other field reaches continue and binds no
			// value.
			switch (co.field) {
			case "filterOnSupplierID":
				sql.append(" and C.DEFAULTSUPPLIER_ID = ?");
				break;
			case "filterProductID":
				sql.append(" and C.PRODUCT_ID = ?");
				break;
			case "filterMRPCodeID":
				sql.append(" and P.MRPCODE_ID = ?");
				break;
			case "filterOnProductGroupMultiple":
				// comma separated product group ids
				sql.append(" and ','||?||',' like '%,'||P.PRODUCTGROUP_ID||',%'");
				break;
			default:
				continue;
			}
			// Binds the condition's value to the placeholder just appended. For product groups,
			// "3,7" becomes ",3,7," and so matches group 7 through "%,7,%".
			params.add(co.value);
		}
		// Ids come in ascending order.
		return queryIDs(sql + " order by C.STOCKDEFINITIONPERITEM_ID", params.toArray());
	}

	/** As the external list, for the definitions another stock room of the chain supplies. */
	@Override
	public ArrayList getSDIListForPurchasingInternal(int supplierType, long stockRoomID, int genPurchaseReqForGrades, int purchaseType,
			SelectionCriteria sc) throws ServerArchipelException {
		// The external selection with allDefinitions and reservationsOnly false, so the
		// minimum-stock rule applies.
		ArrayList<Long> al = getSDIListForPurchasingExternal(supplierType, stockRoomID, genPurchaseReqForGrades, purchaseType, false, sc, false);
		// Keeps only ids that have a supply chain row for this stock room, in their existing
		// order.
		al.retainAll(queryIDs("select STOCKDEFINITIONPERITEM_ID from INTERNALSUPPLYCHAIN where STOCKROOM_ID = ?", stockRoomID));
		return al;
	}

	@Override
	public int updateQtyOrdered(long srgID, int quantity, boolean unique) throws ServerArchipelException {
		String column = unique ? "QTYUNIQUEORDERED" : "QTYNONUNIQUEORDERED";
		// The unique flag picks the column, NULL counts as 0, and a negative quantity lowers it;
		// the returned count is the number of rows updated.
		return execute("update STOCKRESERVATIONPERGRADE set " + column + " = NVL(" + column + ", 0) + ? where STOCKRESERVATIONPERGRADE_ID = ?", quantity,
				srgID);
	}

	/** The stock room's restriction for the out-of-stock action (e.g. 2 never, 5 up to the maximum); null when none. */
	@Override
	public OOSRestriction getRestrictionForOOSAction(long stockRoomID, long productID, long sizeID, long qualityGradeID, boolean customerOwned,
			long customerID, long oosActionID) throws ServerArchipelException {
		// The restriction is looked up by stock room and out-of-stock action; when no id above 0
		// is found, null is returned.
		long id = queryLong("select OOSRESTRICTION_ID from STOCKROOMOOSACTIONS where STOCKROOM_ID = ? and OOSACTION_ID = ?", stockRoomID, oosActionID);
		return id > 0 ? new OOSRestriction(id) : null;
	}
}
