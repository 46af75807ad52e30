package obvatia.bl.garment;

import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ExpectedDeliveryDateHelper.
 */
@Service
@Scope("prototype")
public class ExpectedDeliveryDateHelper {

	/** Called from StockRoomMgr.java:2325. */
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(long stockRoomID, long customerID, long wearerID, long productID, long businessUnitID, long lminimumFutureDate, int prewash, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2329. */
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerService(long stockRoomID, long customerID, long wearerID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, long processingBusinessUnitID, int preWash, long departmentID, int typeOfMerchandise, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2333. */
	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(long stockRoomID, long customerID, long businessUnitID, long lminimumFutureDate, int prewash) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2337. */
	public void computeWorkOrderExpectedDeliveryDate(WorkOrder wo) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
