/*
 * Declares persistence for UniqueItemRoute records. It determines a soil delivery route for a
 * plant, customer and delivery point on a date, and updates unique items when a stop is cancelled
 * or moved. It also creates or stores in-scan route records and loads route info.
 */
package obvatia.dal.scan;

import java.sql.Date;

import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of unique item route.
 */
public interface IPDUniqueItemRoute extends IPersistenceDelegate<UniqueItemRoute> {

	/**
	 * Takes ten parameters, including typeOfMerchandise, a plpcID and a distribution point ID, and
	 * returns a UniqueItemRoute.
	 */
	public UniqueItemRoute determineDeliveryDateRouteSoil(long plantID, long customerID, long deliveryPointID, long departmentID, int typeOfMerchandise, Date date, long plpcID, long distributionPointID, String text2, boolean value7) throws ServerArchipelException;

	/**
	 * The move flag and lastOut come with the new route and stop IDs; the variant below also takes
	 * a packing note ID.
	 */
	public void updateUniqueItemsForCancelOrMoveStop(long stopID, boolean move, long routeID, long newStopID, Date date, boolean lastOut) throws ServerArchipelException;

	public void updateUniqueItemsForMoveStop(long stopID, long packingNoteID, long routeID, long newStopID, Date date) throws ServerArchipelException;

	public void createOrStoreInscan(UniqueItemRoute uniqueItemRoute) throws ServerArchipelException;

	public void loadInfo(UniqueItemRoute uniqueItemRoute, boolean logNoDataFoundException) throws ServerArchipelException;

}
