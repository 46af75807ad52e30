/*
 * Queries and updates FIFO stock lots, each a receipt with its remaining quantity in
 * QTYACTUALSTOCK. Most methods select the lots through the shared SRG_OF subquery, whose six
 * placeholders take, in order, the stock room twice, the product, the minimum and maximum size
 * code and the customer. Lots are returned oldest first by transaction date.
 * getStockReservationsPerGradeQty sums the lots of each reservation separately.
 * updateActualStockValue empties all lots of a selection at once.
 */
package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockValueFifo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * FIFO stock values (STOCKVALUEFIFO): each receipt's quantity and piece value, and how much of it
 * is still in stock (QTYACTUALSTOCK).
 */
@Repository
public class PDStockValueFifo extends MappedPD<StockValueFifo> implements IPDStockValueFifo {

	/** The grades of the product in the stock room, sizes between the codes, of the owner and stock type. */
	private static final String SRG_OF = " STOCKRESERVATIONPERGRADE_ID in (select B.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE B"
			+ " join STOCKDEFINITIONPERITEM C on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID"
			+ " join SIZEDEFINITION S on S.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID"
			+ " where (? <= 0 or C.STOCKROOM_ID = ?) and C.PRODUCT_ID = ? and S.CODE between NVL(?, S.CODE) and NVL(?, S.CODE)"
			+ " and NVL(C.CUSTOMER_ID, -1) = ?)";

	public PDStockValueFifo() {
		super(StockValueFifo.class);
	}

	@Override
	public ArrayList getActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID)
			throws ServerArchipelException {
		// The stock room is bound twice because SRG_OF first tests "? <= 0": a stock room of 0 or
		// less matches every stock room. A null size bound falls back to the row's own code
		// through NVL, so that side is left open. Ordering by transaction date puts the oldest lot
		// first.
		return query(getSelect() + " where QTYACTUALSTOCK > 0 and" + SRG_OF + " order by TRANSACTIONDATE", stockRoomID, stockRoomID, productID,
				minSize, maxSize, customerID);
	}

	/** The grades of the selection still in FIFO stock, each with its actual quantity. */
	@Override
	public ArrayList getStockReservationsPerGradeQty(long stockRoomID, long productID, String minSize, String maxSize, int stockType,
			long customerID) throws ServerArchipelException {
		ArrayList<StockValueFifo> al = new ArrayList<>();
		// Only reservations that still have a lot with stock are listed; distinct gives each one
		// once.
		for (long srg : queryIDs("select distinct STOCKRESERVATIONPERGRADE_ID from STOCKVALUEFIFO where QTYACTUALSTOCK > 0 and" + SRG_OF, stockRoomID,
				stockRoomID, productID, minSize, maxSize, customerID)) {
			StockValueFifo svf = new StockValueFifo();
			// Only the reservation id is set on the carrier object, not a loaded reservation.
			svf.setStockReservationPerGrade(new StockReservationPerGrade(srg));
			// Runs one sum query per reservation; lots of 5 and 3 pieces left give a quantity of
			// 8.
			svf.setQtyActualStock(queryLong("select sum(QTYACTUALSTOCK) from STOCKVALUEFIFO where STOCKRESERVATIONPERGRADE_ID = ? and QTYACTUALSTOCK > 0", srg));
			al.add(svf);
		}
		return al;
	}

	/** The FIFO records of the selection go out of stock (actual quantity 0), as a write-off revalues them. */
	@Override
	public void updateActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID)
			throws ServerArchipelException {
		// Only the remaining quantity is zeroed, so the lots stay as history, and
		// showEntireHistory in getAllStockValueFifoDetails still returns them.
		execute("update STOCKVALUEFIFO set QTYACTUALSTOCK = 0 where QTYACTUALSTOCK > 0 and" + SRG_OF, stockRoomID, stockRoomID, productID, minSize,
				maxSize, customerID);
	}

	@Override
	public ArrayList getAllStockValueFifoDetails(long stockRoomID, long productID, long sizeID, long customerID, boolean showEntireHistory,
			SelectionCriteria sc) throws ServerArchipelException {
		// Without showEntireHistory, exhausted lots (quantity 0) are left out.
		return query(getSelect() + " where STOCKRESERVATIONPERGRADE_ID in (select B.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE B"
				+ " join STOCKDEFINITIONPERITEM C on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID where C.STOCKROOM_ID = ?"
				+ " and C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ? and NVL(C.CUSTOMER_ID, -1) = ?)" + (showEntireHistory ? "" : " and QTYACTUALSTOCK > 0")
				+ " order by TRANSACTIONDATE", stockRoomID, productID, sizeID, customerID);
	}

	@Override
	public ArrayList getAllStockValueFifoGeneral(long stockRoomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException {
		// A purchase number of 0 or less disables that filter. Otherwise the number is compared to
		// PURCHASEORDERNUMBER as its string form, so 4711 matches the text '4711'.
		return query(getSelect() + " where QTYACTUALSTOCK > 0 and (? <= 0 or PURCHASEORDERNUMBER = ?) and STOCKRESERVATIONPERGRADE_ID in"
				+ " (select B.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE B join STOCKDEFINITIONPERITEM C"
				+ " on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID where C.STOCKROOM_ID = ? and NVL(C.CUSTOMER_ID, -1) = ?)"
				+ " order by TRANSACTIONDATE", purchaseNr, String.valueOf(purchaseNr), stockRoomID, customerID);
	}
}
