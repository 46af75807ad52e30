/*
 * Extends the generic GarmentDispenser delegate with an info loader, a code read, a lookup per
 * delivery point, and a list of records by product ID.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for GarmentDispenser rows.
 */
public interface IPDGarmentDispenser extends IPersistenceDelegate<GarmentDispenser> {

	void loadInfo(GarmentDispenser garmentDispenser) throws ServerArchipelException;

	/**
	 * Returns a String code for a customer; the onlyActive flag narrows which dispensers count.
	 */
	String getFirstGarmentDispenserCode(long customerID, boolean onlyActive) throws ServerArchipelException;
	GarmentDispenser getGarmentDispenserForDeliveryPoint(long customerID, long deliveryPointID) throws ServerArchipelException;

	List<GarmentDispenser> getAllRecordsLinkedWithActivePLPC(long productID) throws ServerArchipelException;

}
