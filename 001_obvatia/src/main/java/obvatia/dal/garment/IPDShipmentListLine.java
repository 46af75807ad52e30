/*
 * Adds two shipment-list-line ID queries to the generic ShipmentListLine delegate.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.ShipmentListLine;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for ShipmentListLine rows.
 */
public interface IPDShipmentListLine extends IPersistenceDelegate<ShipmentListLine> {

	/**
	 * Takes a list of line IDs and returns Long IDs tied to one department and distribution point.
	 */
	List<Long> getShipmentListLineForDepartment(List<Long> shipmentListLineIDs, long departmentID, long distributionPointID) throws ServerArchipelException;
	/**
	 * The input is a list of DTONumber values, not plain Longs, and the output is a list of Long
	 * IDs.
	 */
	List<Long> getShipmentListLineListFromShipmentListWorkOrderLine(List<DTONumber> shipmentListIDs) throws ServerArchipelException;

}
