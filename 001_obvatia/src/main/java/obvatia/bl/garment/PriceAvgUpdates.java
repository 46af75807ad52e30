package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * PriceAvgUpdates.
 */
@Service
@Scope("prototype")
public class PriceAvgUpdates {

	/** Called from StockRoomMgr.java:1103. */
	public void updatePrices(ProxyCallbackProgressListener proxyPL, long businessUnitID, boolean allSizes, boolean allGrades, String fromSizeCode, String text, String text2, String text3, String text4, long id, long id2, String text5, String text6, int value, String text7, long id3, String text8, double amount, long id4, String text9, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
