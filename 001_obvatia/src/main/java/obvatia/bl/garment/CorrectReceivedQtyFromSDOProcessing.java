package obvatia.bl.garment;

import java.util.List;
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

	/** Called from StockRoomMgr.java:2286. */
	public void processCorrection(DTOCorrectReceivedQtySDO dto, long reasonCodeID, int qtyToCorrect, List<DTOStockTransaction> lines) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
