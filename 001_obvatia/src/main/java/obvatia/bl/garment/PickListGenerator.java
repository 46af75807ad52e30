package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * PickListGenerator.
 */
@Service
@Scope("prototype")
public class PickListGenerator {

	/** Called from StockRoomMgr.java:1311. */
	public void processCompletePicking(long pickListID, long pickListLineID, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:1260. */
	public void processWOForPickList(ArrayList workOrders) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
