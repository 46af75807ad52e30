package obvatia.bl.garment;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.dal.garment.MappedPD;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;

/**
 * Check-in of purchase order deliveries: the garments are received at the stock room's check-in
 * location, corrected there if need be, reserved for the work orders waiting for them and then
 * put away to their locations.
 */
@Service
@Scope("prototype")
public class CheckInItemsFromPOProcessing {

	/** Transaction type of moves from the check-in location. */
	private static final long TRANS_PUT_AWAY = 5;

	private StockRoomService stockRoomService;

	/** Receives the quantities of the lines at the check-in location; true when the order is then received completely. */
	public boolean checkInItemsInStockFromPO(PurchaseOrderHeader header, StockRoom stockRoom, StockRoomLocation checkInLocation,
			List<DTOPurchaseOrderLine> lines, long reasonCodeID, long receiptNumber, String supplierDelNoteNumber) throws ServerArchipelException {
		for (DTOPurchaseOrderLine dto : lines) {
			PurchaseOrderLine pol = dto.getPurchaseOrderLine();
			// Lines with nothing to check in, a negative quantity or no purchase order line are
			// skipped, not received.
			if (dto.getQuantityToCheckIn() <= 0 || pol == null) {
				continue;
			}
			// Each quantity goes only to the check-in location, passed as one-element lists. -1
			// stands in for a missing quality grade or supplier.
			stockRoomService.receiveItemIntoStockPO(false, false, null, -1L, stockRoom.getID(), pol.getProduct().getID(), pol.getSizeDefinition().getID(),
					pol.getQualityGrade() == null ? -1 : pol.getQualityGrade().getID(), reasonCodeID, false, -1, new ArrayList<>(Arrays.asList(checkInLocation.getID())),
					new ArrayList<>(Arrays.asList(dto.getQuantityToCheckIn())), false, null, header.getSupplier() == null ? -1 : header.getSupplier().getID(), true,
					header.getID(), pol.getID(), false, String.valueOf(receiptNumber), supplierDelNoteNumber);
		}
		// Counts the open lines of the whole order, not just the lines passed in. A line is open
		// while received plus cancelled (null as 0) is below ordered; for example, ordered 10,
		// received 6 and cancelled 4 is closed.
		return MappedPD.queryLong("select count(*) from PURCHASEORDERLINE where PURCHASEORDERHEADER_ID = ?"
				+ " and NVL(QUANTITYRECEIVED, 0) + NVL(QUANTITYCANCELLED, 0) < QUANTITYORDERED", header.getID()) == 0;
	}

	/** Corrects what was checked in: the stock at the check-in location and the line's received quantity change by the difference. */
	public void correctCheckedInQuantities(StockRoomLocation checkInLocation, long reasonCodeID, List<DTOCheckinMonitorCorrections> lines)
			throws ServerArchipelException {
		for (DTOCheckinMonitorCorrections c : lines) {
			// Zero means no correction. A negative value lowers the stock and the received
			// quantity alike.
			if (c.getCorrectedQuantity() == 0) {
				continue;
			}
			stockRoomService.correctStockReservation(new StockReservationPerGrade(c.getStockReservationPerGradeID()), c.getCorrectedQuantity(),
					reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null, checkInLocation.getID(), true);
			// NVL lets a line that was never received start from 0; adding to a null would leave
			// it null.
			MappedPD.execute("update PURCHASEORDERLINE set QUANTITYRECEIVED = NVL(QUANTITYRECEIVED, 0) + ? where PURCHASEORDERLINE_ID = ?",
					c.getCorrectedQuantity(), c.getPurchaseOrderLineID());
		}
	}

	/** Reserves checked-in garments for the work order lines waiting for them (non-unique stock). */
	public void prepareWOsBasedOnCheckedInQuantities(StockRoomLocation checkInLocation, long purchaseOrderLineID, long srgID, int typeOfMerchandise,
			List<DTOCheckinMonitorLinkedWOLines> lines) throws ServerArchipelException {
		for (DTOCheckinMonitorLinkedWOLines l : lines) {
			if (l.getQuantity() <= 0) {
				continue;
			}
			// Adds to the line's existing STOCKTYPE 1 reservation for this stock reservation. A
			// new row is inserted only when no row matched.
			if (MappedPD.execute("update WORKORDERLINERESERVATION set QUANTITY = NVL(QUANTITY, 0) + ? where WORKORDERLINE_ID = ?"
					+ " and STOCKRESERVATIONPERGRADE_ID = ? and STOCKTYPE = 1", l.getQuantity(), l.getWorkOrderLineID(), srgID) == 0) {
				// The sequence number is one past the line's highest, so the first reservation
				// gets 1 and after 3 the next gets 4.
				MappedPD.execute("insert into WORKORDERLINERESERVATION (WORKORDERLINERESERVATION_ID, WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE,"
						+ " QUANTITY, SEQUENCENUMBER, TIMESTAMP) values (WORKORDERLINERESERVATION_SEQ.nextval, ?, ?, 1, ?,"
						+ " (select NVL(max(SEQUENCENUMBER), 0) + 1 from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ?), CURRENT_TIMESTAMP)",
						l.getWorkOrderLineID(), srgID, l.getQuantity(), l.getWorkOrderLineID());
			}
			// Raised by the same quantity in both branches above, so the reserved total follows
			// every reservation made here.
			MappedPD.execute("update STOCKRESERVATIONPERGRADE set QTYNONUNIQUERESERVED = NVL(QTYNONUNIQUERESERVED, 0) + ? where STOCKRESERVATIONPERGRADE_ID = ?",
					l.getQuantity(), srgID);
		}
	}

	/** Moves checked-in garments from the check-in location to the locations given. */
	public void putAwayItemsBasedOnCheckedInQuantities(StockRoomLocation checkInLocation, long srgID, int typeOfMerchandise, long reasonCodeID,
			List<DTOCheckinMonitorReplenishment> lines) throws ServerArchipelException {
		for (DTOCheckinMonitorReplenishment r : lines) {
			int qty = r.getQuantity();
			if (qty <= 0) {
				continue;
			}
			// Taken per line, so both transactions of one line share the instant, while different
			// lines may not.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			Date today = new Date(now.getTime());
			// Moves qty (for example 3) as -3 at the check-in location and +3 at the target, so
			// the reservation's total stock is unchanged.
			stockRoomService.createOrStoreStockQuantity(srgID, checkInLocation.getID(), -qty, true);
			stockRoomService.createOrStoreStockQuantity(srgID, r.getToStockRoomLocationID(), qty, true);
			stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeID, -qty, false, TRANS_PUT_AWAY, false, today, now, checkInLocation.getID(), -1, -1, null);
			stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeID, qty, false, TRANS_PUT_AWAY, false, today, now, r.getToStockRoomLocationID(), -1, -1,
					null);
		}
	}
}
