/*
 * Declares the pick-list-line-origin operations on top of the generic ones inherited from
 * IPersistenceDelegate<PickListLineOrigin>: reads by pick list or origin ID, a link check, and a
 * quantity update, each able to throw ServerArchipelException.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.PickListLineOrigin;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for PickListLineOrigin rows.
 */
public interface IPDPickListLineOrigin extends IPersistenceDelegate<PickListLineOrigin> {

	/**
	 * The result is a raw ArrayList, so callers cast each element themselves.
	 */
	ArrayList getAllPLLOriginForPickList(long plId) throws ServerArchipelException;
	PickListLineOrigin getDefaultIssueQty(long pickListLineOriginId) throws ServerArchipelException;
	/**
	 * The check is keyed by a table name passed as a String together with a numeric link ID.
	 */
	boolean isPickListLineRelated(String table, long link_id) throws ServerArchipelException;

	/**
	 * Six keys select the rows to change, and the int result comes back to the caller.
	 */
	int updatePickListIssuedQuantity(int quantity, long workOrderLineID, int origin, long srgID, int stockType, long workOrderID) throws ServerArchipelException;

}
