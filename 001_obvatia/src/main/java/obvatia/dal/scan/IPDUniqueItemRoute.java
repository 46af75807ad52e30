package obvatia.dal.scan;

import java.sql.Date;

import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of unique item route.
 */
public interface IPDUniqueItemRoute extends IPersistenceDelegate<UniqueItemRoute> {

	public UniqueItemRoute determineDeliveryDateRouteSoil(long value, long value2, long value3, long value4, int text, Date date, long value5, long value6, String text2, boolean value7) throws ServerArchipelException;

	public void updateUniqueItemsForCancelOrMoveStop(long value, boolean value2, long value3, long value4, Date date, boolean value5) throws ServerArchipelException;

	public void updateUniqueItemsForMoveStop(long value, long value2, long value3, long value4, Date date) throws ServerArchipelException;

	public void createOrStoreInscan(UniqueItemRoute uniqueItemRoute) throws ServerArchipelException;

	public void loadInfo(UniqueItemRoute uniqueItemRoute, boolean value) throws ServerArchipelException;

}
