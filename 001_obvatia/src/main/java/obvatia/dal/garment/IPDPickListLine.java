/*
 * Extends the generic PickListLine delegate with one read of picked quantities.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.PickListLine;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for PickListLine rows.
 */
public interface IPDPickListLine extends IPersistenceDelegate<PickListLine> {

	/**
	 * Keyed by work order line and quality grade ID, and returns a raw ArrayList.
	 */
	ArrayList getPickedQuantitiesForStockDelivery(long workOrderLineID, long qualityGradeID) throws ServerArchipelException;


}
