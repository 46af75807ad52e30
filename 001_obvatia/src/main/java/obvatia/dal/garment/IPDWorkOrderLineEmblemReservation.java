/*
 * Declares emblem-reservation operations beyond IPersistenceDelegate: a raw-ArrayList listing by
 * emblem id, load, store and removal, and the reserved quantity per emblem as an int.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.WorkOrderLineEmblemReservation;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for WorkOrderLineEmblemReservation rows.
 */
public interface IPDWorkOrderLineEmblemReservation extends IPersistenceDelegate<WorkOrderLineEmblemReservation> {

	ArrayList getCollectionForEmblemReservation(long workOrderLineEmblem_ID) throws ServerArchipelException;
	/**
	 * byEmblem is passed next to the reservation to load.
	 */
	void loadInfo(WorkOrderLineEmblemReservation woler, boolean byEmblem) throws ServerArchipelException;
	void removeWorkOrderLineEmblemReservation(WorkOrderLineEmblemReservation woler) throws ServerArchipelException;
	void storeInfo(WorkOrderLineEmblemReservation woler) throws ServerArchipelException;

	int getQuantityReserved(long workOrderLineEmblemID) throws ServerArchipelException;

}
