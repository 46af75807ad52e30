/*
 * Moves stock between locations, owners and grades by rewriting stock quantity rows and booking
 * paired stock transactions through the stock room service, reading everything by SQL through
 * MappedPD. moveStock selects non-unique rows by stock room, location, product and size ranges and
 * current owner, and changes only their owner. moveCWSStock takes one location's rows, all of them
 * or per chosen reservation, plus listed unique items to a new location, owner or grade. Rows go
 * through move and unique items through moveUnique, and each of these skips moves that change
 * nothing. moveStockQuickScan only books an outgoing transaction for each scanned item found at
 * the location.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.PersistentObject;
import obvatia.callback.CallbackObject;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Moves non-unique stock: to another location (within the stock room), to another owner (general
 * stock, customer related or customer owned stock) or to another grade. Each move books a
 * transaction out of the source and into the target stock; a test run only counts.
 */
@Service
@Scope("prototype")
public class MoveStockProcess {

	/** Transaction type of stock moves. */
	public static final long TRANS_MOVE = 5;

	/**
	 * Finds or creates stock definitions and reservations per grade, and writes the quantity rows
	 * and transactions of the moves.
	 */
	private StockRoomService stockRoomService;

	/** Stock quantities of the stock rooms / locations / products / sizes in the ranges: STOCKQUANTITY_ID, SRG, location, quantity. */
	private static final String SELECT = "select Q.STOCKQUANTITY_ID from STOCKQUANTITY Q"
			+ " join STOCKRESERVATIONPERGRADE B on B.STOCKRESERVATIONPERGRADE_ID = Q.STOCKRESERVATIONPERGRADE_ID"
			+ " join STOCKDEFINITIONPERITEM C on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID"
			+ " join PRODUCT P on P.PRODUCT_ID = C.PRODUCT_ID join SIZEDEFINITION S on S.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID"
			+ " where Q.QTYNONUNIQUE > 0 and P.CODE between NVL(?, P.CODE) and NVL(?, P.CODE) and S.CODE between NVL(?, S.CODE) and NVL(?, S.CODE)";

	/** Moves the stock in the ranges to the owner given (general stock or the customer's, related or owned). */
	public void moveStock(CallbackObject progress, long minStockroomID, long maxStockroomID, long minLocationID, long maxLocationID,
			String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockType, int stockGrade,
			boolean stockCustRelated, boolean stockCustOwned, long stockCustomerNo, boolean overflowLocation, boolean changeCustRelated,
			boolean changeCustOwned, boolean generalStock, long changeCustomerNo, long reasonCodeID, boolean testRun) throws ServerArchipelException {
		// the stock moved is the general stock, or the customer's related or owned stock
		long stockCustomerID = stockCustRelated || stockCustOwned
				? MappedPD.queryLong("select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?", stockCustomerNo) : -1;
		// Adds stock room and location ranges and the owner to the shared SELECT. Null product or
		// size bounds leave that side open through NVL, and a negative maxLocationID becomes
		// Long.MAX_VALUE, so there is no upper location limit. Rows without a customer compare as
		// -1, so with stockCustomerID -1 only general stock matches, and CUSTOMEROWNED must be Y
		// only when owned stock is asked for.
		List<Long> quantities = MappedPD.queryIDs(SELECT + " and C.STOCKROOM_ID between ? and ? and Q.STOCKROOMLOCATION_ID between ? and ?"
				+ " and NVL(C.CUSTOMER_ID, -1) = ? and NVL(C.CUSTOMEROWNED, 'N') = ?",
				minProductCode, maxProductCode, minSizeCode, maxSizeCode, minStockroomID, maxStockroomID, minLocationID,
				maxLocationID < 0 ? Long.MAX_VALUE : maxLocationID, stockCustomerID > 0 ? stockCustomerID : -1, stockCustOwned ? "Y" : "N");
		// The target owner: -1 stands for general stock, otherwise the customer found by its
		// number.
		long customerID = generalStock ? -1 : MappedPD.queryLong("select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?", changeCustomerNo);
		for (long sq : quantities) {
			// In a test run the rows are still selected, but nothing is booked.
			if (!testRun) {
				// Location and grade stay (-1) and only the owner changes; the stock counts as
				// customer owned only when it goes to a customer with changeCustOwned. Example:
				// generalStock true gives customerID -1 and owned false, so the rows become
				// general stock.
				move(sq, -1, customerID > 0 ? customerID : -1, !generalStock && changeCustOwned, -1, reasonCodeID);
			}
		}
	}

	/**
	 * Moves the stock of the location (completely or the items given: the grade stocks of nonUniqueItems, as
	 * getAllProductsForMoveStockWithinStockroom lists them, with their whole quantity there, and the unique items of
	 * uniqueItemsIDs) to another location, owner or grade.
	 */
	public void moveCWSStock(CallbackObject progress, long fromStockRoomLocationID, boolean moveCompletely, String minProductCode,
			String maxProductCode, String minSizeCode, String maxSizeCode, int stockGradeType, int stockType, boolean stockCustomerRelated,
			boolean stockCustomerOwned, boolean generalStock, long stockRelatedCustomerID, long toStockRoomLocationID,
			boolean overflowLocation, boolean changeGrade, QualityGrade newQualityGrade, long reasonCodeID, boolean testRun,
			ArrayList uniqueItemsIDs, ArrayList nonUniqueItems, boolean isFromLocTypeService, boolean isToLocTypeService,
			boolean calledFromCheckInMonitor) throws ServerArchipelException {
		// A test run returns before any query, so nothing is selected or booked.
		if (testRun) {
			return;
		}
		// Moving completely takes every row with stock at the location, with all four range bounds
		// null so no product or size limit applies; otherwise the list starts empty and is filled
		// per reservation below.
		List<Long> quantities = moveCompletely ? MappedPD.queryIDs(SELECT + " and Q.STOCKROOMLOCATION_ID = ?", null, null, null, null,
				fromStockRoomLocationID) : new ArrayList<>();
		// Used only when not moving completely. Each entry is read as a persistent object whose id
		// is a stock reservation per grade, and its rows at the location within the product and
		// size ranges are added; a null list counts as empty.
		for (Object srg : moveCompletely || nonUniqueItems == null ? new ArrayList() : nonUniqueItems) {
			quantities.addAll(MappedPD.queryIDs(SELECT + " and Q.STOCKROOMLOCATION_ID = ? and Q.STOCKRESERVATIONPERGRADE_ID = ?", minProductCode,
					maxProductCode, minSizeCode, maxSizeCode, fromStockRoomLocationID, ((PersistentObject) srg).getID()));
		}
		for (long sq : quantities) {
			// The owner after the move: -1 for general stock, otherwise the related customer, with
			// stockCustomerOwned as its owned flag.
			long customerID = generalStock ? -1 : stockRelatedCustomerID;
			// The grade changes only when changeGrade is set and a new grade is given; -1 keeps
			// each row's grade.
			move(sq, toStockRoomLocationID, customerID, stockCustomerOwned, changeGrade && newQualityGrade != null ? newQualityGrade.getID() : -1,
					reasonCodeID);
		}
		// Unique items move only when not moving completely. Each entry must be a Number holding a
		// unique item id, and the item keeps its owner.
		for (Object ui : moveCompletely || uniqueItemsIDs == null ? new ArrayList() : uniqueItemsIDs) {
			moveUnique(((Number) ui).longValue(), fromStockRoomLocationID, toStockRoomLocationID,
					changeGrade && newQualityGrade != null ? newQualityGrade.getID() : -1, reasonCodeID);
		}
	}

	/** Moves the scanned unique items out of the location; returns the ids of those that were not there. */
	public ArrayList moveStockQuickScan(CallbackObject progress, long fromStockRoomLocationID, long reasonCodeID, ArrayList uniqueItemsIDs,
			boolean isFromLocTypeService) throws ServerArchipelException {
		// Ids of scanned items that have no transaction at the location, returned to the caller.
		ArrayList notFound = new ArrayList();
		for (Object o : uniqueItemsIDs) {
			long id = ((Number) o).longValue();
			// An item counts as present when any of its transactions names the location; with
			// none, it is reported and skipped.
			if (MappedPD.queryLong("select count(*) from STOCKTRANSACTION where UNIQUEITEM_ID = ? and STOCKROOMLOCATION_ID = ?", id,
					fromStockRoomLocationID) == 0) {
				notFound.add(id);
				continue;
			}
			// The reservation per grade of the item's transactions, ordered newest first.
			long srg = MappedPD.queryLong("select STOCKRESERVATIONPERGRADE_ID from STOCKTRANSACTION where UNIQUEITEM_ID = ?"
					+ " order by TRANSACTIONTIMESTAMP desc", id);
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// Books a single outgoing unique move of -1 from the location; no incoming transaction
			// or quantity row is written here.
			stockRoomService.createOrStoreStockTransaction(srg, reasonCodeID, -1, true, TRANS_MOVE, false, new Date(now.getTime()), now,
					fromStockRoomLocationID, id, 0, -1, null, 0, 0, -1, -1, null);
		}
		return notFound;
	}

	/** Moves the whole quantity of a stock quantity row to the target location (-1: same), owner and grade (-1: same). */
	private void move(long stockQuantityID, long toLocationID, long customerID, boolean customerOwned, long toGradeID, long reasonCodeID)
			throws ServerArchipelException {
		// Reads the row's reservation, location and whole non-unique quantity; the whole quantity
		// is what moves.
		long srg = MappedPD.queryLong("select STOCKRESERVATIONPERGRADE_ID from STOCKQUANTITY where STOCKQUANTITY_ID = ?", stockQuantityID);
		long location = MappedPD.queryLong("select STOCKROOMLOCATION_ID from STOCKQUANTITY where STOCKQUANTITY_ID = ?", stockQuantityID);
		int qty = (int) MappedPD.queryLong("select QTYNONUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = ?", stockQuantityID);
		// Stock room, product and size of the row's stock definition, which the target definition
		// keeps.
		long stockRoom = MappedPD.queryLong("select C.STOCKROOM_ID from STOCKRESERVATIONPERGRADE B join STOCKDEFINITIONPERITEM C"
				+ " on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID where B.STOCKRESERVATIONPERGRADE_ID = ?", srg);
		long product = MappedPD.queryLong("select C.PRODUCT_ID from STOCKRESERVATIONPERGRADE B join STOCKDEFINITIONPERITEM C"
				+ " on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID where B.STOCKRESERVATIONPERGRADE_ID = ?", srg);
		long size = MappedPD.queryLong("select C.SIZEDEFINITION_ID from STOCKRESERVATIONPERGRADE B join STOCKDEFINITIONPERITEM C"
				+ " on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID where B.STOCKRESERVATIONPERGRADE_ID = ?", srg);
		// Keeps the current grade unless a target grade above 0 is given.
		long grade = toGradeID > 0 ? toGradeID : MappedPD.queryLong("select QUALITYGRADE_ID from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?", srg);
		// Finds or creates the definition for the same stock room, product and size under the
		// target owner, then its reservation at the target grade, so the target exists before
		// quantities are booked.
		long targetSdi = stockRoomService.createOrGetStockDefinitionPerItem(stockRoom, product, size, customerID, customerOwned, true);
		long targetSrg = stockRoomService.createOrGetStockReservationPerGrade(targetSdi, grade, true);
		// Any value up to 0 keeps the current location.
		long targetLocation = toLocationID > 0 ? toLocationID : location;
		// && binds before ||, so nothing is booked when both reservation and location stay, or
		// when the row holds no stock. Example: toLocationID -1 with the same owner and grade
		// returns the existing reservation, so the move is skipped.
		if (targetSrg == srg && targetLocation == location || qty <= 0) {
			return;
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Takes the quantity off the source row and adds it to the target row, so the total is
		// unchanged; with qty 7 the source drops by 7 and the target rises by 7.
		stockRoomService.createOrStoreStockQuantityNonUnique(srg, location, -qty, true);
		stockRoomService.createOrStoreStockQuantityNonUnique(targetSrg, targetLocation, qty, true);
		// A pair of move transactions with one timestamp: -qty out of the source and +qty into the
		// target.
		stockRoomService.createOrStoreStockTransaction(srg, reasonCodeID, -qty, false, TRANS_MOVE, false, new Date(now.getTime()), now, location, -1, -1, null);
		stockRoomService.createOrStoreStockTransaction(targetSrg, reasonCodeID, qty, false, TRANS_MOVE, false, new Date(now.getTime()), now,
				targetLocation, -1, -1, null);
	}

	/** Moves a unique item on stock at the location to the target location (-1: same) and grade (-1: same); its owner stays. */
	private void moveUnique(long uniqueItemID, long location, long toLocationID, long toGradeID, long reasonCodeID) throws ServerArchipelException {
		// The item's current reservation per grade comes from its newest transaction; equal
		// timestamps fall back to the highest transaction id.
		long srg = MappedPD.queryLong("select STOCKRESERVATIONPERGRADE_ID from STOCKTRANSACTION where UNIQUEITEM_ID = ?"
				+ " order by TRANSACTIONTIMESTAMP desc, STOCKTRANSACTION_ID desc", uniqueItemID);
		// A grade change keeps the stock definition, so the owner stays, and finds or creates its
		// reservation at the new grade; otherwise the reservation stays.
		long targetSrg = toGradeID > 0 ? stockRoomService.createOrGetStockReservationPerGrade(MappedPD.queryLong("select STOCKDEFINITIONPERITEM_ID"
				+ " from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?", srg), toGradeID, true) : srg;
		long targetLocation = toLocationID > 0 ? toLocationID : location;
		// Nothing to do when neither grade nor location changes.
		if (targetSrg == srg && targetLocation == location) {
			return;
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Takes one item off the source row and puts it on the target row, then books a
		// transaction pair naming the item.
		stockRoomService.createOrStoreStockQuantity(srg, location, -1, true);
		stockRoomService.createOrStoreStockQuantity(targetSrg, targetLocation, 1, true);
		stockRoomService.createOrStoreStockTransaction(srg, reasonCodeID, -1, true, TRANS_MOVE, false, new Date(now.getTime()), now, location,
				uniqueItemID, -1, null);
		stockRoomService.createOrStoreStockTransaction(targetSrg, reasonCodeID, 1, true, TRANS_MOVE, false, new Date(now.getTime()), now,
				targetLocation, uniqueItemID, -1, null);
		// Keeps the item's fixed info in line with the move: the new location and the grade of the
		// target reservation.
		MappedPD.execute("update UNIQUEITEMFIXEDINFO set STOCKROOMLOCATION_ID = ?, QUALITYGRADE_ID = (select QUALITYGRADE_ID from STOCKRESERVATIONPERGRADE"
				+ " where STOCKRESERVATIONPERGRADE_ID = ?) where UNIQUEITEMFIXEDINFO_ID = (select UNIQUEITEMFIXEDINFO_ID from UNIQUEITEM where UNIQUEITEM_ID = ?)",
				targetLocation, targetSrg, uniqueItemID);
	}
}
