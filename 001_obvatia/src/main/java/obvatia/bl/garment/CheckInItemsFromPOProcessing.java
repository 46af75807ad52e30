package obvatia.bl.garment;

import java.util.List;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * CheckInItemsFromPOProcessing.
 */
@Service
@Scope("prototype")
public class CheckInItemsFromPOProcessing {

	/** Called from StockRoomMgr.java:2275. */
	public boolean checkInItemsInStockFromPO(PurchaseOrderHeader purchaseOrderHeader, StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, List<DTOPurchaseOrderLine> lines, long reasonCodeID, long receiptNumber, String supplierDelNoteNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2281. */
	public void correctCheckedInQuantities(StockRoomLocation checkinLocationForStockRoom, long reasonCodeID, List<DTOCheckinMonitorCorrections> lines) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2292. */
	public void prepareWOsBasedOnCheckedInQuantities(StockRoomLocation checkinLocationForStockRoom, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise, List<DTOCheckinMonitorLinkedWOLines> lines) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2297. */
	public void putAwayItemsBasedOnCheckedInQuantities(StockRoomLocation checkinLocationForStockRoom, long stockReservationPerGradeID, int typeOfMerchandise, long reasonCodeID, List<DTOCheckinMonitorReplenishment> lines) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
