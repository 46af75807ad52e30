package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of active stock delivery.
 */
public interface IPDActiveStockDelivery {

	public ArrayList getAllForActiveOutscanAlternativeProcedure(long routeControlID) throws ServerArchipelException;

	public void load(PersistentObject persistentObject) throws ServerArchipelException;

	/** Sets the out-scan time of the active stock delivery. */
	public void updateOutscanDate(long activeStockDeliveryID, java.sql.Timestamp outscanDate) throws ServerArchipelException;

}
