/*
 * Declares the bag-tag operations beyond those inherited from IPersistenceDelegate typed to
 * BagTag. Each method is keyed by a numeric id or by a whole PackingNote, and each reports failure
 * as ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.PackingNote;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of bag tag.
 */
public interface IPDBagTag extends IPersistenceDelegate<BagTag> {

	/**
	 * Receives the whole PackingNote rather than an id and returns nothing, so its effect shows up
	 * in stored state.
	 */
	public void updateBagTagOnDeliveryNoteProcessing(PackingNote packingNote) throws ServerArchipelException;

	public RouteControl getBagTagRouteControl(long bagTagID) throws ServerArchipelException;

	public int getNumberOfBagsAttachedToStop(long stopID) throws ServerArchipelException;

	/**
	 * The value is a boxed Integer, so a caller can pass null where a primitive would not allow
	 * it.
	 */
	public void updateColumn(String tableName, String columnName, long id, Integer value) throws ServerArchipelException;

	public void updateSortedBagTag(long bagTagID) throws ServerArchipelException;

}
