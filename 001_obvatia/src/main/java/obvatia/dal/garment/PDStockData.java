/*
 * Keeps stock books directly in SQL. It finds or creates stock definitions (stock room, product,
 * size, owner) and their grade stocks, and adds quantities per location and per grade. It also
 * records transactions and FIFO value layers, and reads availability, open work order quantities
 * and supplier defaults. New rows get ids from the table's sequence, plus the session's system
 * user and the current time. The find methods return -1 when nothing is found, so a caller can
 * find first and create on -1. Transactions and FIFO layers go through the two delegates; all
 * other work uses MappedPD's static helpers.
 */
package obvatia.dal.garment;

import static obvatia.dal.garment.MappedPD.execute;
import static obvatia.dal.garment.MappedPD.queryIDs;
import static obvatia.dal.garment.MappedPD.queryLong;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.StockValueFifo;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * SQL of {@link IPDStockData} over STOCKDEFINITIONPERITEM (stock room, product, size, owner),
 * STOCKRESERVATIONPERGRADE (its grades), STOCKQUANTITY (per location), STOCKTRANSACTION and
 * STOCKVALUEFIFO.
 */
@Repository
public class PDStockData implements IPDStockData {

	/**
	 * Key of a stock definition. A NULL customer reads as -1, so customerID -1 matches a
	 * definition without customer, and a NULL CUSTOMEROWNED counts as 'N'.
	 */
	private static final String SDI_KEY = " STOCKROOM_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and NVL(CUSTOMER_ID, -1) = ?"
			+ " and NVL(CUSTOMEROWNED, 'N') = ?";

	/**
	 * Used only by createStockTransaction, addStockValueFifo and storeStockValueFifo.
	 */
	private IPDStockTransaction pdStockTransaction;
	private IPDStockValueFifo pdStockValueFifo;

	/**
	 * Builds "<table>_SEQ.nextval", so each table passed needs a sequence of that name, e.g.
	 * STOCKQUANTITY uses STOCKQUANTITY_SEQ.
	 */
	private static long nextID(String table) throws ServerArchipelException {
		return queryLong("select " + table + "_SEQ.nextval from dual");
	}

	/**
	 * Any runtime failure while reading the session's user gives -1, so the insert still gets a
	 * SYSTEMUSER_ID.
	 */
	private static long sysUser() {
		try {
			return AppServer.getCurrentSession().getSysUserProfile().getID();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	@Override
	public long findStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, long customerID, boolean customerOwned)
			throws ServerArchipelException {
		// The customerOwned flag is compared with NVL(CUSTOMEROWNED, 'N') through SDI_KEY.
		long id = queryLong("select STOCKDEFINITIONPERITEM_ID from STOCKDEFINITIONPERITEM where" + SDI_KEY, stockRoomID, productID, sizeID,
				customerID, customerOwned);
		// A result of 0 becomes -1, the not-found value the find methods share.
		return id == 0 ? -1 : id;
	}

	@Override
	public long createStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, long customerID, boolean customerOwned,
			long supplierID) throws ServerArchipelException {
		// The id is drawn before the insert so it can be returned without reading the row back.
		long id = nextID("STOCKDEFINITIONPERITEM");
		// Customer and supplier ids of 0 or less are stored as NULL. For example, customerID -1 is
		// stored as NULL and found again with -1 through SDI_KEY.
		execute("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMER_ID,"
				+ " CUSTOMEROWNED, DEFAULTSUPPLIER_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", id, stockRoomID, productID,
				sizeID, customerID > 0 ? customerID : null, customerOwned, supplierID > 0 ? supplierID : null, sysUser(), now());
		return id;
	}

	@Override
	public long findStockReservationPerGrade(long sdiID, long qualityGradeID) throws ServerArchipelException {
		long id = queryLong("select STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE where STOCKDEFINITIONPERITEM_ID = ?"
				+ " and QUALITYGRADE_ID = ?", sdiID, qualityGradeID);
		return id == 0 ? -1 : id;
	}

	@Override
	public long createStockReservationPerGrade(long sdiID, long qualityGradeID) throws ServerArchipelException {
		long id = nextID("STOCKRESERVATIONPERGRADE");
		// A new grade stock starts with zero stock and zero non-unique and unique reservations.
		execute("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID,"
				+ " QTYNONUNIQUE, QTYNONUNIQUERESERVED, QTYUNIQUERESERVED, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, 0, 0, 0, ?, ?)", id, sdiID,
				qualityGradeID, sysUser(), now());
		return id;
	}

	@Override
	public long findStockReservationPerGradeForProduct(long stockRoomID, long productID, long sizeID, long customerID, boolean onlyWithStock)
			throws ServerArchipelException {
		// Rows are ordered by grade PRIORITY so the lowest value comes first. With onlyWithStock,
		// only grades with QTYNONUNIQUE above 0 take part. No CUSTOMEROWNED filter applies here.
		long id = queryLong("select B.STOCKRESERVATIONPERGRADE_ID from STOCKDEFINITIONPERITEM C join STOCKRESERVATIONPERGRADE B"
				+ " on B.STOCKDEFINITIONPERITEM_ID = C.STOCKDEFINITIONPERITEM_ID join QUALITYGRADE Q on Q.QUALITYGRADE_ID = B.QUALITYGRADE_ID"
				+ " where C.STOCKROOM_ID = ? and C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ? and NVL(C.CUSTOMER_ID, -1) = ?"
				+ (onlyWithStock ? " and B.QTYNONUNIQUE > 0" : "") + " order by Q.PRIORITY", stockRoomID, productID, sizeID, customerID);
		return id == 0 ? -1 : id;
	}

	@Override
	public int addStockQuantity(long srgID, long stockRoomLocationID, int quantity, boolean addToExisting) throws ServerArchipelException {
		// addToExisting adds to the location's quantity, otherwise the quantity is overwritten: 5
		// on stock plus 3 gives 8, while setting 3 gives 3.
		String set = addToExisting ? "QTYNONUNIQUE = NVL(QTYNONUNIQUE, 0) + ?" : "QTYNONUNIQUE = ?";
		// When no row exists for the grade stock and location, a new row is inserted with the
		// quantity as given, in either mode.
		if (execute("update STOCKQUANTITY set " + set + " where STOCKRESERVATIONPERGRADE_ID = ? and STOCKROOMLOCATION_ID = ?", quantity, srgID,
				stockRoomLocationID) == 0) {
			execute("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, SYSTEMUSER_ID,"
					+ " TIMESTAMP) values (?, ?, ?, ?, ?, ?)", nextID("STOCKQUANTITY"), srgID, stockRoomLocationID, quantity,
					sysUser(), now());
		}
		// Reads the stored quantity back, so the caller gets the total after the change.
		return getStockQuantity(srgID, stockRoomLocationID);
	}

	@Override
	public int getStockQuantity(long srgID, long stockRoomLocationID) throws ServerArchipelException {
		return (int) queryLong("select QTYNONUNIQUE from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ? and STOCKROOMLOCATION_ID = ?", srgID,
				stockRoomLocationID);
	}

	@Override
	public void addToNonUniqueQuantity(long srgID, int quantity) throws ServerArchipelException {
		// Changes only the grade stock's total, not any STOCKQUANTITY row; a negative quantity
		// lowers it.
		execute("update STOCKRESERVATIONPERGRADE set QTYNONUNIQUE = NVL(QTYNONUNIQUE, 0) + ? where STOCKRESERVATIONPERGRADE_ID = ?", quantity, srgID);
	}

	@Override
	public long createStockTransaction(StockTransaction st) throws ServerArchipelException {
		return pdStockTransaction.create(st);
	}

	@Override
	public void linkStockTransaction(long stockTransactionID, String column, long id) throws ServerArchipelException {
		// The column name is spliced into the SQL text, so it must be a STOCKTRANSACTION column.
		execute("update STOCKTRANSACTION set " + column + " = ? where STOCKTRANSACTION_ID = ?", id, stockTransactionID);
	}

	@Override
	public void addReceivedQuantity(long purchaseOrderLineID, int quantity) throws ServerArchipelException {
		// A NULL received quantity counts as 0 before adding.
		execute("update PURCHASEORDERLINE set QUANTITYRECEIVED = NVL(QUANTITYRECEIVED, 0) + ? where PURCHASEORDERLINE_ID = ?", quantity,
				purchaseOrderLineID);
	}

	@Override
	public void addStockValueFifo(long srgID, int quantity, double price, long purchaseOrderNumber, String remark) throws ServerArchipelException {
		// Opens a new FIFO layer in which the received quantity and the quantity still on stock
		// both start at the given quantity, with the price as the piece value, dated today.
		StockValueFifo svf = new StockValueFifo();
		svf.setStockReservationPerGrade(new StockReservationPerGrade(srgID));
		svf.setQuantity(quantity);
		svf.setQtyActualStock(quantity);
		svf.setPieceValue(price);
		// The purchase order number is stored as text.
		svf.setPurchaseOrderNumber(String.valueOf(purchaseOrderNumber));
		svf.setTransactionDate(new java.sql.Date(System.currentTimeMillis()));
		svf.setRemark(remark);
		pdStockValueFifo.create(svf);
	}

	@Override
	public void decreaseStockValueFifo(long srgID, int quantity) throws ServerArchipelException {
		// Takes stock from the oldest layers first (by transaction date, then id). Layers holding
		// 4 and 10, taking 6: the first drops to 0 and the second to 8. If the layers hold less
		// than asked, the rest is not booked anywhere.
		int left = quantity;
		for (long id : queryIDs("select STOCKVALUEFIFO_ID from STOCKVALUEFIFO where STOCKRESERVATIONPERGRADE_ID = ? and QTYACTUALSTOCK > 0"
				+ " order by TRANSACTIONDATE, STOCKVALUEFIFO_ID", srgID)) {
			if (left <= 0) {
				break;
			}
			// Reads each layer's current stock, because the id list carries ids only.
			long inStock = queryLong("select QTYACTUALSTOCK from STOCKVALUEFIFO where STOCKVALUEFIFO_ID = ?", id);
			long taken = Math.min(inStock, left);
			execute("update STOCKVALUEFIFO set QTYACTUALSTOCK = QTYACTUALSTOCK - ? where STOCKVALUEFIFO_ID = ?", taken, id);
			left -= taken;
		}
	}

	@Override
	public void storeStockValueFifo(StockValueFifo svf) throws ServerArchipelException {
		// An id above 0 means the layer is already stored, so it is updated rather than created.
		if (svf.getID() > 0) {
			pdStockValueFifo.store(svf);
		} else {
			pdStockValueFifo.create(svf);
		}
	}

	@Override
	public long getAgeInWeeksOfLastReceipt(long uniqueItemID) throws ServerArchipelException {
		// Days between today and each receipt (positive quantity) of the unique item, newest
		// first; only the first entry is used.
		List<Long> days = queryIDs("select trunc(CURRENT_DATE) - trunc(TRANSACTIONDATE) from STOCKTRANSACTION where UNIQUEITEM_ID = ?"
				+ " and QUANTITY > 0 order by TRANSACTIONTIMESTAMP desc", uniqueItemID);
		// Whole weeks by integer division: 13 days gives 1, and no receipt gives 0.
		return days.isEmpty() ? 0 : days.get(0) / 7;
	}

	@Override
	public long getAvailableStock(long stockRoomID, long productID, long sizeID, long customerID, int maxPriority) throws ServerArchipelException {
		// Sums unreserved non-unique stock over the grades, with NULLs as 0; a sum over no rows is
		// 0. A stockRoomID or maxPriority of 0 or less lifts that filter; maxPriority 2 counts
		// grades with PRIORITY up to 2.
		return queryLong("select NVL(sum(NVL(B.QTYNONUNIQUE, 0) - NVL(B.QTYNONUNIQUERESERVED, 0)), 0) from STOCKDEFINITIONPERITEM C"
				+ " join STOCKRESERVATIONPERGRADE B on B.STOCKDEFINITIONPERITEM_ID = C.STOCKDEFINITIONPERITEM_ID"
				+ " join QUALITYGRADE Q on Q.QUALITYGRADE_ID = B.QUALITYGRADE_ID where (? <= 0 or C.STOCKROOM_ID = ?) and C.PRODUCT_ID = ?"
				+ " and C.SIZEDEFINITION_ID = ? and NVL(C.CUSTOMER_ID, -1) = ? and (? <= 0 or Q.PRIORITY <= ?)", stockRoomID, stockRoomID,
				productID, sizeID, customerID, maxPriority, maxPriority);
	}

	@Override
	public long getOpenQuantityOfWorkOrderLine(long workOrderLineID) throws ServerArchipelException {
		// Ordered minus filled and cancelled, with NULLs as 0: 10 ordered, 3 filled and 2
		// cancelled give 5.
		return queryLong("select QUANTITYORDERED - NVL(QUANTITYFILLED, 0) - NVL(QUANTITYCANCELLED, 0) from WORKORDERLINE where WORKORDERLINE_ID = ?",
				workOrderLineID);
	}

	@Override
	public long getSumQtyNonUnique(long srgID) throws ServerArchipelException {
		// Summed over all locations of the grade stock.
		return queryLong("select NVL(sum(QTYNONUNIQUE), 0) from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ?", srgID);
	}

	@Override
	public List<String> getSupplyingStockRoomCodes(long srgID) throws ServerArchipelException {
		List<String> codes = new ArrayList<>();
		// Supplying stock rooms of the grade stock's definition in the chain's SEQUENCENUMBER
		// order. Each code is read in a separate query, and stock rooms without a code are
		// skipped.
		for (long id : queryIDs("select I.SUPPLYINGSTOCKROOM_ID from INTERNALSUPPLYCHAIN I join STOCKRESERVATIONPERGRADE B"
				+ " on B.STOCKDEFINITIONPERITEM_ID = I.STOCKDEFINITIONPERITEM_ID where B.STOCKRESERVATIONPERGRADE_ID = ? order by I.SEQUENCENUMBER", srgID)) {
			String code = MappedPD.queryString("select CODE from STOCKROOM where STOCKROOM_ID = ?", id);
			if (code != null) {
				codes.add(code);
			}
		}
		return codes;
	}

	@Override
	public long getDefaultSupplierOfBusinessUnit(long businessUnitID) throws ServerArchipelException {
		// Default suppliers of the stock rooms serving the business unit, ordered by PRIORITY so
		// the lowest value comes first; stock rooms without a default supplier are left out.
		return queryLong("select S.DEFAULTSUPPLIER_ID from STOCKROOM S join STOCKROOMSSERVICINGBU B on B.STOCKROOM_ID = S.STOCKROOM_ID"
				+ " where B.BUSINESSUNIT_ID = ? and S.DEFAULTSUPPLIER_ID is not null order by B.PRIORITY", businessUnitID);
	}

	@Override
	public long getDefaultSupplierOfStockRoom(long stockRoomID) throws ServerArchipelException {
		return queryLong("select DEFAULTSUPPLIER_ID from STOCKROOM where STOCKROOM_ID = ?", stockRoomID);
	}

	@Override
	public double getLastPurchasePrice(long productID, long sizeID) throws ServerArchipelException {
		return MappedPD.queryDouble("select PURCHASEPRICE from PURCHASEORDERLINE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " order by PURCHASEORDERLINE_ID desc", productID, sizeID);
	}

	@Override
	public String getStockType(long stockRoomLocationID) throws ServerArchipelException {
		return MappedPD.queryString("select STOCKTYPE from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = ?", stockRoomLocationID);
	}

	@Override
	public long getStockRoomHighestPriority(long businessUnitID) throws ServerArchipelException {
		// Ordered by PRIORITY, with ties broken by stock room id.
		return queryLong("select STOCKROOM_ID from STOCKROOMSSERVICINGBU where BUSINESSUNIT_ID = ? order by PRIORITY, STOCKROOM_ID", businessUnitID);
	}

	@Override
	public boolean isStockRoomServicingCustomer(long stockRoomID, long customerID, long productID) throws ServerArchipelException {
		// True when the stock room serves any business unit in which the customer has activities.
		return queryLong("select count(*) from STOCKROOMSSERVICINGBU B join CUSTOMERACTIVITIES G on G.PROCESSBUSINESSUNIT_ID = B.BUSINESSUNIT_ID"
				+ " where B.STOCKROOM_ID = ? and G.CUSTOMER_ID = ?", stockRoomID, customerID) > 0;
	}

	@Override
	public void setDefaultSupplier(long sdiID, long supplierID) throws ServerArchipelException {
		// A supplierID of 0 or less clears the default supplier.
		execute("update STOCKDEFINITIONPERITEM set DEFAULTSUPPLIER_ID = ? where STOCKDEFINITIONPERITEM_ID = ?", supplierID > 0 ? supplierID : null,
				sdiID);
	}

	@Override
	public void closePickList(long pickListID) throws ServerArchipelException {
		execute("update PICKLIST set STATUS = 2 where PICKLIST_ID = ?", pickListID);
	}

	@Override
	public void addUniqueItemFabricCharge(long uniqueItemID, long fabricChargeID) throws ServerArchipelException {
		// Each call inserts a new link row, so calling twice for the same item and charge stores
		// two rows.
		execute("insert into UNIQUEITEMFABRICCHARGE (UNIQUEITEMFABRICCHARGE_ID, UNIQUEITEM_ID, FABRICCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?)", nextID("UNIQUEITEMFABRICCHARGE"), uniqueItemID, fabricChargeID, sysUser(), now());
	}

}
