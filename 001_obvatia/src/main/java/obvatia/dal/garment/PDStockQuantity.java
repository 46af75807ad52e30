/*
 * Keeps per-location stock rows (STOCKQUANTITY) and the grade totals above them
 * (STOCKRESERVATIONPERGRADE). correctStockQty sets a location row to its counted figure, shifts
 * the grade total by the same difference and books that difference through pdStockTransaction.
 * decreaseQtyUniqueOrNotUnique changes only the location row, while updateQtyNONUniqueSQ changes
 * only the grade total. The reads sum quantities per location, per grade stock or per stock
 * definition filter (SRG_OF), and build check-in monitor lines.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockTransaction;
import obvatia.dal.product.SqlRows;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Non-unique stock per grade stock and location (STOCKQUANTITY), with the last count.
 */
@Repository
public class PDStockQuantity extends MappedPD<StockQuantity> implements IPDStockQuantity {

	/**
	 * Takes the correction transaction that correctStockQty books.
	 */
	private IPDStockTransaction pdStockTransaction;

	/** Grade stocks of a stock room, product, size, grade and owner. */
	private static final String SRG_OF = "select B.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE B join STOCKDEFINITIONPERITEM C"
			+ " on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID where (? <= 0 or C.STOCKROOM_ID = ?) and C.PRODUCT_ID = ?"
			+ " and C.SIZEDEFINITION_ID = ? and B.QUALITYGRADE_ID = ? and NVL(C.CUSTOMEROWNED, 'N') = ? and NVL(C.CUSTOMER_ID, -1) = ?";

	public PDStockQuantity() {
		super(StockQuantity.class);
	}

	/**
	 * Sets the counted quantity as the stock of the row; the difference is added to the grade's
	 * stock and booked as a correction (stock transaction without type). Returns the difference.
	 */
	@Override
	public int correctStockQty(StockQuantity sq) throws ServerArchipelException {
		// Quantity, grade stock and location are read before the update; read afterwards, the
		// quantity would already equal the count and the difference would always be zero. A null
		// quantity reads as 0.
		Object[] row = SqlRows.rows("select NVL(QTYNONUNIQUE, 0), STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID from STOCKQUANTITY where STOCKQUANTITY_ID = ?",
				sq.getID()).stream().findFirst().orElse(new Object[3]);
		long before = SqlRows.toLong(row[0]);
		execute("update STOCKQUANTITY set QTYNONUNIQUE = ?, QTYCOUNTED = ?, DATECOUNTED = CURRENT_TIMESTAMP where STOCKQUANTITY_ID = ?", sq.getQtyCounted(),
				sq.getQtyCounted(), sq.getID());
		// Example: 12 on the row and 9 counted give -3, so the grade total drops by 3 and a
		// transaction of -3 is booked. An unchanged count writes only the row and its count date.
		int diff = (int) (sq.getQtyCounted() - before);
		if (diff != 0) {
			long srg = SqlRows.toLong(row[1]);
			execute("update STOCKRESERVATIONPERGRADE set QTYNONUNIQUE = NVL(QTYNONUNIQUE, 0) + ? where STOCKRESERVATIONPERGRADE_ID = ?", diff, srg);
			// The transaction carries the grade stock, the difference as quantity, the current
			// date and time, the location, and -1 for unique item, purchase order and work order
			// line.
			StockTransaction st = new StockTransaction();
			st.setStockReservationPerGrade(new StockReservationPerGrade(srg));
			st.setQuantity(diff);
			st.setTransactionDate(new java.sql.Date(System.currentTimeMillis()));
			st.setTransactionTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
			st.setStockRoomLocationID(SqlRows.toLong(row[2]));
			st.setUniqueItemID(-1);
			st.setPurchaseOrderNumber(-1);
			st.setWorkOrderLineID(-1);
			pdStockTransaction.create(st);
		}
		return diff;
	}

	@Override
	public boolean existAnotherStockQuantityForReservation(StockQuantity sq) throws ServerArchipelException {
		// True when the same grade stock has a row other than this one.
		return queryLong("select count(*) from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ? and STOCKQUANTITY_ID <> ?",
				sq.getStockReservationPerGrade().getID(), sq.getID()) > 0;
	}

	@Override
	public int getAllStockQuantityPerLocation(long stockRoomLocationID, int stockType) throws ServerArchipelException {
		// NVL turns the sum over a location without rows into 0.
		return (int) queryLong("select NVL(sum(QTYNONUNIQUE), 0) from STOCKQUANTITY where STOCKROOMLOCATION_ID = ?", stockRoomLocationID);
	}

	@Override
	public int getAvailableStockQuantityIfExists(long stockRoomID, long productID, long sizeID, long qualityGradeID, boolean customerOwned,
			long customerID, boolean withModifications, boolean subtractReserved) throws ServerArchipelException {
		return getAvailableStockQuantity(stockRoomID, productID, sizeID, qualityGradeID, customerOwned, customerID, withModifications, subtractReserved);
	}

	@Override
	public int getAvailableStockQuantity(long stockRoomID, long productID, long sizeID, long qualityGradeID, boolean customerOwned, long customerID,
			boolean withModifications, boolean subtractReserved) throws ServerArchipelException {
		// stockRoomID is bound twice for the "? <= 0 or" test in SRG_OF, so a stock room of 0 or
		// less takes every stock room. The reservation comes off each row before summing: rows of
		// 10 with 3 reserved and 5 with none give 12, or 15 without subtractReserved.
		return (int) queryLong("select NVL(sum(NVL(QTYNONUNIQUE, 0)" + (subtractReserved ? " - NVL(QTYNONUNIQUERESERVED, 0)" : "") + "), 0)"
				+ " from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID in (" + SRG_OF + ")", stockRoomID, stockRoomID, productID, sizeID,
				qualityGradeID, customerOwned, customerID);
	}

	/** What was checked in at the location (or the stock room's check-in locations) per grade stock: the quantity still there. */
	@Override
	public ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long stockRoomID, boolean showCompletedLines, long stockRoomLocationID)
			throws ServerArchipelException {
		ArrayList<DTOCheckinMonitor> al = new ArrayList<>();
		// SQL binds and before or, so this reads: the given location, or, when the location id is
		// 0 or less, any CHECKIN location of the stock room. Without showCompletedLines only rows
		// still holding quantity come back.
		for (StockQuantity sq : query(getSelect() + " where (STOCKROOMLOCATION_ID = ? or ? <= 0 and STOCKROOMLOCATION_ID in (select STOCKROOMLOCATION_ID"
				+ " from STOCKROOMLOCATION where STOCKROOM_ID = ? and CATEGORY = 'CHECKIN'))" + (showCompletedLines ? "" : " and QTYNONUNIQUE > 0")
				+ " order by STOCKQUANTITY_ID", stockRoomLocationID, stockRoomLocationID, stockRoomID)) {
			DTOCheckinMonitor dto = new DTOCheckinMonitor();
			dto.setStockReservationPerGradeID(sq.getStockReservationPerGrade().getID());
			dto.setStockRoomLocationID(sq.getStockRoomLocation().getID());
			dto.setQuantity((int) sq.getQtyNonUnique());
			al.add(dto);
		}
		return al;
	}

	@Override
	public int getStockQuantityPerLocation(long stockRoomLocationID, long productID, long sizeID, long qualityGradeID, boolean customerOwned,
			long customerID) throws ServerArchipelException {
		// The stock room arguments of SRG_OF are -1, which turns its stock room test off. The
		// location alone limits the rows, and only rows whose grade stock fits product, size,
		// grade and owner are summed.
		return (int) queryLong("select NVL(sum(QTYNONUNIQUE), 0) from STOCKQUANTITY where STOCKROOMLOCATION_ID = ? and STOCKRESERVATIONPERGRADE_ID in ("
				+ SRG_OF + ")", stockRoomLocationID, -1, -1, productID, sizeID, qualityGradeID, customerOwned, customerID);
	}

	@Override
	public int removeStockQuantity(long srgID, long stockRoomLocationID) throws ServerArchipelException {
		// The grade total in STOCKRESERVATIONPERGRADE is left as it is.
		return execute("delete from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ? and STOCKROOMLOCATION_ID = ?", srgID, stockRoomLocationID);
	}

	@Override
	public int updateQtyNONUniqueSQ(long srgID, int quantity) throws ServerArchipelException {
		// Adds to the grade total, not to a STOCKQUANTITY row: a negative quantity lowers it, and
		// an empty total counts as 0.
		return execute("update STOCKRESERVATIONPERGRADE set QTYNONUNIQUE = NVL(QTYNONUNIQUE, 0) + ? where STOCKRESERVATIONPERGRADE_ID = ?", quantity, srgID);
	}

	@Override
	public void updateStockDifference(StockQuantity sq, long difference) throws ServerArchipelException {
		// The differencesOnStock criterion of getCollectionForCorrection filters on this column.
		execute("update STOCKQUANTITY set STOCKDIFFERENCE = ? where STOCKQUANTITY_ID = ?", difference, sq.getID());
	}

	/**
	 * The stock quantities of the correction criteria; the stock room, product, size, owner and grade
	 * ("Grade Code") lie on the row's grade stock and its stock definition.
	 */
	@Override
	public ArrayList getCollectionForCorrection(SelectionCriteria sc) throws ServerArchipelException {
		// The first condition opens with " where " and the rest with " and "; no conditions give
		// no where clause and so every row. A field listed in CORRECTION_COLUMNS uses its column
		// on the joined grade stock (G) or stock definition (D). Any other field uses the column
		// of its property on the stock quantity (A).
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < sc.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject co = sc.getCondition(i);
			String column = CORRECTION_COLUMNS.get(co.field);
			where.append(i == 0 ? " where " : " and ").append(getSQLCondition(column != null ? column : "A." + getDBColumnByProperty(co.field), co));
		}
		return query(getSelect("A") + " join STOCKRESERVATIONPERGRADE G on G.STOCKRESERVATIONPERGRADE_ID = A.STOCKRESERVATIONPERGRADE_ID"
				+ " join STOCKDEFINITIONPERITEM D on D.STOCKDEFINITIONPERITEM_ID = G.STOCKDEFINITIONPERITEM_ID" + where + " order by A.STOCKQUANTITY_ID", sc);
	}

	/**
	 * Keys are criterion field names and values are qualified columns of the query in
	 * getCollectionForCorrection. Map.of fails at class load on a duplicate key, so each field is
	 * listed once.
	 */
	private static final Map<String, String> CORRECTION_COLUMNS = Map.of("stockRoom", "D.STOCKROOM_ID", "product", "D.PRODUCT_ID", "sizeDefinition",
			"D.SIZEDEFINITION_ID", "customer", "D.CUSTOMER_ID", "customerOwned", "D.CUSTOMEROWNED", "Grade Code", "G.QUALITYGRADE_ID", "differencesOnStock",
			"A.STOCKDIFFERENCE");

	/** The sum of a number column of the rows the criteria select (the alias is not used here). */
	@Override
	public long getSumAmount(String column, String alias, SelectionCriteria sc) throws ServerArchipelException {
		// Loads every selected row and adds in Java. A column named QTYCOUNTED, in any case, sums
		// counted quantities; any other name sums the non-unique quantity. No rows give 0.
		long sum = 0;
		for (StockQuantity sq : getCollection(sc)) {
			sum += "QTYCOUNTED".equalsIgnoreCase(column) ? sq.getQtyCounted() : sq.getQtyNonUnique();
		}
		return sum;
	}

	/** Takes the picked quantity out of the location's stock of the grade. */
	@Override
	public int decreaseQtyUniqueOrNotUnique(long srgID, long stockRoomLocationID, long qtyToPick, boolean unique) throws ServerArchipelException {
		// A unique pick changes nothing here and reports 0.
		if (unique) {
			return 0;
		}
		// The update does not test the amount on hand, so 5 with 7 picked leaves -2. The grade
		// total is not touched.
		return execute("update STOCKQUANTITY set QTYNONUNIQUE = NVL(QTYNONUNIQUE, 0) - ? where STOCKRESERVATIONPERGRADE_ID = ? and STOCKROOMLOCATION_ID = ?",
				qtyToPick, srgID, stockRoomLocationID);
	}

	/** The grade stock with its quantities (the non-unique quantity summed over its locations when stock is kept per location). */
	@Override
	public StockReservationPerGrade getAvailableStockQuantity(long srgID, boolean useLocations) throws ServerArchipelException {
		// The object carries only the id and the three quantities set below. Reserved figures
		// always come from the grade row, and the quantity comes from the location rows or from
		// the grade row, as useLocations says.
		StockReservationPerGrade srg = new StockReservationPerGrade(srgID);
		srg.setQtyNonUnique(useLocations ? queryLong("select NVL(sum(QTYNONUNIQUE), 0) from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ?", srgID)
				: queryLong("select NVL(QTYNONUNIQUE, 0) from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?", srgID));
		srg.setQtyNonUniqueReserved(queryLong("select NVL(QTYNONUNIQUERESERVED, 0) from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?",
				srgID));
		srg.setQtyUniqueReserved(queryLong("select NVL(QTYUNIQUERESERVED, 0) from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?", srgID));
		return srg;
	}

	@Override
	public StockReservationPerGrade getAvailableStockQuantityForEmblemReservations(long srgID) throws ServerArchipelException {
		// The quantity comes from the location rows, and emblem reservations of work order lines
		// are added to the non-unique reservation: 4 reserved and 6 for emblems give 10.
		StockReservationPerGrade srg = getAvailableStockQuantity(srgID, true);
		srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() + queryLong("select NVL(sum(QUANTITY), 0) from WORKORDERLINEEMBLEMRESERVATION"
				+ " where STOCKRESERVATIONPERGRADE_ID = ?", srgID));
		return srg;
	}
}
