package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.DeliveryPointImage;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The images of delivery points (table DELIVERYPOINTIMAGE; the image bytes are written by the route assistant).
 */
@Repository
public class PDDeliveryPointImage extends MappedPD<DeliveryPointImage> implements IPDDeliveryPointImage {

	public PDDeliveryPointImage() {
		super(DeliveryPointImage.class);
	}

	/** The delivery point's images by file name, only those not deleted when asked. */
	@Override
	public ArrayList getAllDeliveryPointsImages(long deliveryPointID, boolean onlyActive) throws ServerArchipelException {
		// Deleted images keep their row with ACTIVE 'N', so they show up only when the ACTIVE
		// filter is switched off.
		return query(getSelect() + " where DELIVERYPOINT_ID = ? and (? = 'N' or ACTIVE = 'Y') order by FILENAME", deliveryPointID, onlyActive);
	}

	/** Marks the images as deleted. */
	@Override
	public void deleteMultipleDeliveryPointImages(List<Long> deliveryPointImageList) throws ServerArchipelException {
		// One update runs per id, flagging the row as deleted and stamping user and time. Ids that
		// match no row change nothing. A null list throws.
		for (Long id : deliveryPointImageList) {
			execute("update DELIVERYPOINTIMAGE set ACTIVE = 'N', SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYPOINTIMAGE_ID = ?", getSysUserID(),
					new java.sql.Timestamp(System.currentTimeMillis()), id);
		}
	}
}
