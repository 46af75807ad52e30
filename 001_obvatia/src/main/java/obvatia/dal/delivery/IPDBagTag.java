package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;

import java.util.ArrayList;
import obvatia.bl.delivery.PackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.BagTag;

/**
 * IPDBagTag.
 */
public interface IPDBagTag extends IPersistenceDelegate<BagTag> {

	// generated-members
	public void updateBagTagOnDeliveryNoteProcessing(PackingNote packingNote) throws ServerArchipelException;

	public RouteControl getBagTagRouteControl(long value) throws ServerArchipelException;

	public int getNumberOfBagsAttachedToStop(long value) throws ServerArchipelException;

	public void updateColumn(String text, String text2, long value, Integer integer) throws ServerArchipelException;

	public void updateSortedBagTag(long value) throws ServerArchipelException;

}
