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

	String getFirstGarmentDispenserCode(long customerID, boolean flag) throws ServerArchipelException;
	GarmentDispenser getGarmentDispenserForDeliveryPoint(long iD, long id) throws ServerArchipelException;

	List<GarmentDispenser> getAllRecordsLinkedWithActivePLPC(long iD) throws ServerArchipelException;

}
