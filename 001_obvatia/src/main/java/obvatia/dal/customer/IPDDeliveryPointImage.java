package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.DeliveryPointImage;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d delivery point image.
 */
public interface IPDDeliveryPointImage extends IPersistenceDelegate<DeliveryPointImage> {

	ArrayList getAllDeliveryPointsImages(long p0, boolean p1) throws ServerArchipelException;

	void deleteMultipleDeliveryPointImages(List<Long> p0) throws ServerArchipelException;
}
