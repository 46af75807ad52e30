/*
 * Adds a per-delivery-point image listing and a batch delete by image IDs to the persistence
 * delegate for DeliveryPointImage.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.DeliveryPointImage;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the delivery point image objects.
 */
public interface IPDDeliveryPointImage extends IPersistenceDelegate<DeliveryPointImage> {

	/**
	 * onlyActive narrows the listing, and the result is an untyped ArrayList.
	 */
	ArrayList getAllDeliveryPointsImages(long deliveryPointID, boolean onlyActive) throws ServerArchipelException;

	void deleteMultipleDeliveryPointImages(List<Long> deliveryPointImageList) throws ServerArchipelException;
}
