/*
 * Extends the generic PickList delegate with pool-based generation, processed-state checks, reads
 * for printing, scanning, handheld assignment and stops, state updates, and a combo list.
 */
package obvatia.dal.garment;

import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.PickList;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for PickList rows.
 */
public interface IPDPickList extends IPersistenceDelegate<PickList> {

	/**
	 * Takes business unit, stock room, a String area code and a mobile device ID, and returns one
	 * PickList.
	 */
	PickList generateUniqueOptimizedPickListFromPool(long businessunitId, long stockroomId, String areaCode, long mobileDeviceId) throws ServerArchipelException;
	/**
	 * Takes two raw lists, of origins and of stock rooms, and returns an int.
	 */
	int getAllPickListOrdersProcessed(ArrayList originList, ArrayList stockRoomList) throws ServerArchipelException;
	boolean getAllPickListsProcessed(long stockroomId) throws ServerArchipelException;
	/**
	 * Overload that adds a forPDA flag to the stock room ID.
	 */
	boolean getAllPickListsProcessed(long stockroomId, boolean forPDA) throws ServerArchipelException;
	ArrayList getAllPickListsToPrintForRouteStatusControls(ArrayList routeControlIds) throws ServerArchipelException;
	/**
	 * The idAsParameter flag changes how the pick list ID argument is used.
	 */
	PickList getPickListForPickingScan(long pickListID, boolean idAsParameter) throws ServerArchipelException;
	ArrayList getPickListInfoForAssignPDA(long pickListID) throws ServerArchipelException;
	ArrayList getPickListLinesItemsActiveStock(long pickListID) throws ServerArchipelException;
	/**
	 * Here areaCode is a boolean, unlike the String areaCode of the pool generator.
	 */
	ArrayList getPickListLinesItemsFromStock(long pickListID, boolean areaCode) throws ServerArchipelException;
	ArrayList getPickListsForMoveStops(long routeControlId) throws ServerArchipelException;
	long getWONumberForPL(long pickListId) throws ServerArchipelException;
	/**
	 * Takes the PickList itself with release and updateTimestamp flags, while the other updates
	 * take IDs.
	 */
	void updateInProcessAtWorkstation(PickList pickList, boolean release, boolean updateTimestamp) throws ServerArchipelException;
	void updatePickListAfterAssignToPDA(long pickListID, long mobileDeviceID) throws ServerArchipelException;
	void updatePickListAfterCancel(long pickListID) throws ServerArchipelException;

	ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	void loadInfo(PickList pl) throws ServerArchipelException;

}
