package obvatia.dal.garment;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.exceptions.ServerArchipelException;

/**
 * Prices of garments issued from stock the internal supplier delivered (back orders of a stock
 * delivery order): the average value of the oldest FIFO receipts that cover the quantity.
 */
@Service
@Scope("prototype")
public class IssueFromSDOBackOrdersProcessing {

	public StockValueDTO calculateStockTransactionPrice(WorkOrderLine workOrderLine, long srgID, int quantity) throws ServerArchipelException {
		StockValueDTO dto = new StockValueDTO();
		// A quantity of 0 or less is priced as one piece, so the price is still that of the oldest
		// receipt.
		long left = Math.max(quantity, 1);
		double total = 0;
		long counted = 0;
		// Only receipts with stock left are used, oldest transaction date first, and the lower id
		// first on the same date.
		for (long id : MappedPD.queryIDs("select STOCKVALUEFIFO_ID from STOCKVALUEFIFO where STOCKRESERVATIONPERGRADE_ID = ? and QTYACTUALSTOCK > 0"
				+ " order by TRANSACTIONDATE, STOCKVALUEFIFO_ID", srgID)) {
			if (left <= 0) {
				break;
			}
			// Takes no more than is still needed. For quantity 5 with receipts of 3 at 10.0 and 4
			// at 12.0: 3 × 10.0 + 2 × 12.0 = 54.0, and 54.0 / 5 = 10.8.
			long qty = Math.min(left, MappedPD.queryLong("select QTYACTUALSTOCK from STOCKVALUEFIFO where STOCKVALUEFIFO_ID = ?", id));
			total += qty * MappedPD.queryDouble("select PIECEVALUE from STOCKVALUEFIFO where STOCKVALUEFIFO_ID = ?", id);
			counted += qty;
			left -= qty;
		}
		// When stock covers less than the quantity, the average is taken over the pieces found; no
		// stock at all gives 0.
		dto.setCalculationPrice(counted == 0 ? 0 : total / counted);
		return dto;
	}
}
