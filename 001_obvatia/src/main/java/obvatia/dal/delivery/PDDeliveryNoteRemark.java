package obvatia.dal.delivery;

import java.sql.Date;

import obvatia.bl.delivery.DeliveryNoteRemark;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Delivery note remarks (DELIVERYNOTEREMARK): a remark a plant prints on its delivery notes from a start date to an
 * end date (none: open).
 */
@Repository
public class PDDeliveryNoteRemark extends MappedPD<DeliveryNoteRemark> implements IPDDeliveryNoteRemark {

	public PDDeliveryNoteRemark() {
		super(DeliveryNoteRemark.class);
	}

	/** The plant's remark active on the delivery date (the latest started), -1 when none. */
	@Override
	public long getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(long plantID, Date deliveryDate) throws ServerArchipelException {
		// The latest start wins, and the higher id on equal starts. ENDDATE counts as inclusive.
		long id = queryLong("select DELIVERYNOTEREMARK_ID from DELIVERYNOTEREMARK where PLANT_ID = ? and STARTDATE <= ? and (ENDDATE is null or ENDDATE >= ?)"
				+ " order by STARTDATE desc, DELIVERYNOTEREMARK_ID desc", plantID, deliveryDate, deliveryDate);
		// A 0 from the query means no remark and becomes -1.
		return id == 0 ? -1 : id;
	}
}
