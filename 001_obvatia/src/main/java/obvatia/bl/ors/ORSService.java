package obvatia.bl.ors;

import java.sql.Timestamp;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.garment.Stay;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Operating room set (ORS) rules shared by the managers.
 */
@Service
public class ORSService extends GenericService
{
	/**
	 * Loads the unique items whose primary ids lie from the first to the last into the assembler:
	 * they take the stay given, with the time of the load. The answer is empty when items were
	 * loaded, otherwise the reason none were.
	 */
	public String quickLoadORSAssembler(String firstUniqueItemID, String lastUniqueItemID, long cartID, double cartVolume, long loadEmployeeID,
			long assembleEmployeeID, Timestamp timestamp, Stay stay, int type, long treatmentTypeID) throws ServerArchipelException
	{
		// stay.getID() below would throw on a null stay, so a message is returned instead.
		if (firstUniqueItemID == null || stay == null)
			return "No unique items or stay given";
		// A null or empty last id loads just the first item.
		String last = lastUniqueItemID == null || lastUniqueItemID.isEmpty() ? firstUniqueItemID : lastUniqueItemID;
		// BETWEEN includes both ends; a first id that sorts after the last matches nothing.
		int loaded = SqlRows.update("update UNIQUEITEM set STAY_ID = ?, TIMESTAMP = ? where PRIMARYID between ? and ?", stay.getID(),
				timestamp == null ? new Timestamp(System.currentTimeMillis()) : timestamp, firstUniqueItemID, last);
		// An empty string means success, so callers test isEmpty rather than null.
		return loaded > 0 ? "" : "No unique items from " + firstUniqueItemID + " to " + last;
	}
}
