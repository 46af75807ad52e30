package obvatia.bl.garment;

import java.util.List;
import obvatia.dal.garment.MappedPD;
import obvatia.dto.garment.DTOCorrectReceivedQtySDO;
import obvatia.dto.garment.DTOStockTransaction;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * CorrectReceivedQtyFromSDOProcessing.
 */
@Service
@Scope("prototype")
public class CorrectReceivedQtyFromSDOProcessing {

	private StockRoomService stockRoomService;

	/**
	 * Corrects the quantity received from a stock delivery order by qtyToCorrect (negative takes
	 * garments back): the correction is booked with the reason on the stock reservation and
	 * location of the receipt transactions of the lines, in their order, a take-back at most the
	 * line's own quantity each.
	 */
	public void processCorrection(DTOCorrectReceivedQtySDO dto, long reasonCodeID, int qtyToCorrect, List<DTOStockTransaction> lines) throws ServerArchipelException {
		int rest = qtyToCorrect;
		for (DTOStockTransaction line : lines) {
			// Stops once the whole correction is booked. If the lines run out first, the rest of a
			// take-back stays unbooked without an error.
			if (rest == 0) {
				break;
			}
			// A positive correction goes wholly to the first line. A take-back is capped at each
			// line's quantity; for example, -7 over lines of 5 and 4 books -5, then -2.
			int qty = rest > 0 ? rest : Math.max(rest, -line.getQuantity());
			long srgID = MappedPD.queryLong("select STOCKRESERVATIONPERGRADE_ID from STOCKTRANSACTION where STOCKTRANSACTION_ID = ?", line.getStockTransactionID());
			long locationID = MappedPD.queryLong("select STOCKROOMLOCATION_ID from STOCKTRANSACTION where STOCKTRANSACTION_ID = ?", line.getStockTransactionID());
			stockRoomService.correctStockReservation(new StockReservationPerGrade(srgID), qty, reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null,
					locationID, true);
			rest -= qty;
		}
	}

}
