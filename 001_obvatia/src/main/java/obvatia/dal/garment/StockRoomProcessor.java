package obvatia.dal.garment;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * StockRoomProcessor.
 */
@Service
@Scope("prototype")
public class StockRoomProcessor {

	/** Called from StockRoomMgr.java:1524. */
	public void fillTable(boolean isNew, long stockRoomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:1732. */
	public Workstation getPRGenLockingWorkstation(long stockRoomID, long workstationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
