package obvatia.dal.delivery;

import java.sql.Date;
import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.DeliveryNoteRemark;

/**
 * IPDDeliveryNoteRemark.
 */
public interface IPDDeliveryNoteRemark extends IPersistenceDelegate<DeliveryNoteRemark> {

	// generated-members
	public long getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(long value, Date date) throws ServerArchipelException;

}
