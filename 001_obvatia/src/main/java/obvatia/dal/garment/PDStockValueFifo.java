package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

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
		return query(getSelect() + " where QTYACTUALSTOCK > 0 and" + SRG_OF + " order by TRANSACTIONDATE", stockRoomID, stockRoomID, productID,
				minSize, maxSize, customerID);
	}

	@Override
	public ArrayList getStockReservationsPerGradeQty(long stockRoomID, long productID, String minSize, String maxSize, int stockType,
			long customerID) throws ServerArchipelException {
		return queryIDs("select distinct STOCKRESERVATIONPERGRADE_ID from STOCKVALUEFIFO where" + SRG_OF, stockRoomID, stockRoomID, productID,
				minSize, maxSize, customerID);
	}

	/** Brings the FIFO values in line with the physical stock: receipts beyond it are taken out, oldest first. */
	@Override
	public void updateActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID)
			throws ServerArchipelException {
		for (Object o : getStockReservationsPerGradeQty(stockRoomID, productID, minSize, maxSize, stockType, customerID)) {
			long srg = (Long) o;
			long physical = queryLong("select NVL(sum(QTYNONUNIQUE), 0) from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ?", srg);
			long valued = queryLong("select NVL(sum(QTYACTUALSTOCK), 0) from STOCKVALUEFIFO where STOCKRESERVATIONPERGRADE_ID = ?", srg);
			long excess = valued - physical;
			for (long id : queryIDs("select STOCKVALUEFIFO_ID from STOCKVALUEFIFO where STOCKRESERVATIONPERGRADE_ID = ? and QTYACTUALSTOCK > 0"
					+ " order by TRANSACTIONDATE, STOCKVALUEFIFO_ID", srg)) {
				if (excess <= 0) {
					break;
				}
				long qty = queryLong("select QTYACTUALSTOCK from STOCKVALUEFIFO where STOCKVALUEFIFO_ID = ?", id);
				long taken = Math.min(qty, excess);
				execute("update STOCKVALUEFIFO set QTYACTUALSTOCK = QTYACTUALSTOCK - ? where STOCKVALUEFIFO_ID = ?", taken, id);
				excess -= taken;
			}
		}
	}

	@Override
	public ArrayList getAllStockValueFifoDetails(long stockRoomID, long productID, long sizeID, long customerID, boolean showEntireHistory,
			SelectionCriteria sc) throws ServerArchipelException {
		return query(getSelect() + " where STOCKRESERVATIONPERGRADE_ID in (select B.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE B"
				+ " join STOCKDEFINITIONPERITEM C on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID where C.STOCKROOM_ID = ?"
				+ " and C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID = ? and NVL(C.CUSTOMER_ID, -1) = ?)" + (showEntireHistory ? "" : " and QTYACTUALSTOCK > 0")
				+ " order by TRANSACTIONDATE", stockRoomID, productID, sizeID, customerID);
	}

	@Override
	public ArrayList getAllStockValueFifoGeneral(long stockRoomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException {
		return query(getSelect() + " where QTYACTUALSTOCK > 0 and (? <= 0 or PURCHASEORDERNUMBER = ?) and STOCKRESERVATIONPERGRADE_ID in"
				+ " (select B.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE B join STOCKDEFINITIONPERITEM C"
				+ " on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID where C.STOCKROOM_ID = ? and NVL(C.CUSTOMER_ID, -1) = ?)"
				+ " order by TRANSACTIONDATE", purchaseNr, String.valueOf(purchaseNr), stockRoomID, customerID);
	}
}
