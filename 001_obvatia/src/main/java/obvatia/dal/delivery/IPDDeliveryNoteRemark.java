/*
 * Declares one remark lookup beyond IPersistenceDelegate typed to DeliveryNoteRemark.
 */
package obvatia.dal.delivery;

import java.sql.Date;

import obvatia.bl.delivery.DeliveryNoteRemark;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of delivery note remark.
 */
public interface IPDDeliveryNoteRemark extends IPersistenceDelegate<DeliveryNoteRemark> {

	/**
	 * Returns a long id for a plant and date rather than a DeliveryNoteRemark object.
	 */
	public long getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(long plantID, Date deliveryDate) throws ServerArchipelException;

}
