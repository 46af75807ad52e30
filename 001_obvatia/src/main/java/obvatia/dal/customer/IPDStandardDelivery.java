/*
 * Declares the standard-delivery queries and updates that go beyond the generic operations
 * inherited from IPersistenceDelegate for StandardDelivery; every method can fail with
 * ServerArchipelException.
 */
package obvatia.dal.customer;

import java.util.Date;
import java.util.List;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the standard delivery objects.
 */
public interface IPDStandardDelivery extends IPersistenceDelegate<StandardDelivery> {

	List<DeliveryScan> getAllStandardDeliveryScansForOutscanSort(Date deliveryDate, long customerID, long departmentID, long processingPlantDepartmentID, boolean fromOSB, long processingBusinessUnitID, long internalBusinessUnitID) throws ServerArchipelException;

	/**
	 * An int sequence number selects this overload; the byte overload below needs an explicit cast
	 * and also takes the loadAll flag.
	 */
	StandardDelivery getDeliveryStandard(long distributionPointID, int sequenceNumber) throws ServerArchipelException;

	StandardDelivery getDeliveryStandard(long distributionPointID, byte sequenceNumber, boolean loadAll) throws ServerArchipelException;

	List<StandardDelivery> getDeliveryStandardsForPackingNote(long distributionPointID, int sequenceNumber, Date date) throws ServerArchipelException;

	/**
	 * Returns a primitive long, so an absent product cannot be signalled by null.
	 */
	long getFirstProductOfDeliveryStandard(long distributionPointID, byte sequenceNumber) throws ServerArchipelException;

	void updateSDForPlannedData(long customerID) throws ServerArchipelException;

	void updateStandardDeliveryPlantDepartmentToNull(long customerId, long plantId) throws ServerArchipelException;
}
