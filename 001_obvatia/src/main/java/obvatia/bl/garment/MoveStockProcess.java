package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * MoveStockProcess.
 */
@Service
@Scope("prototype")
public class MoveStockProcess {

	/** Called from StockRoomMgr.java:1047, StockRoomMgr.java:1061. */
	public void moveCWSStock(CallbackObject progress, long fromStockRoomLocationID, boolean moveCompletely, String minProductCode, String maxProductCode, String text, String text2, int value, int value2, boolean flag, boolean flag2, boolean flag3, long id, long id2, boolean flag4, boolean flag5, QualityGrade qualityGrade, long id3, boolean flag6, ArrayList arrayList, ArrayList arrayList2, boolean flag7, boolean flag8, boolean flag9) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:1073. */
	public ArrayList moveStockQuickScan(CallbackObject progress, long fromStockRoomLocationID, long reasonCodeID, ArrayList uniqueItemsIDs, boolean isFromLocTypeService) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:892, StockRoomMgr.java:900. */
	public void moveStock(CallbackObject progress, long minStockroomID, long maxStockroomID, long minLocationID, long maxLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int value, int value2, boolean flag, boolean flag2, long id, boolean flag3, boolean flag4, boolean flag5, boolean flag6, long id2, long id3, boolean flag7) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
