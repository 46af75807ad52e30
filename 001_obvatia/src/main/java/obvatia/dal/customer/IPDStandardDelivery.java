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

	List<DeliveryScan> getAllStandardDeliveryScansForOutscanSort(Date deliveryDate, long customerID, long departmentID, long processingPlantDepartmentID, boolean fromOSB, long p5, long p6) throws ServerArchipelException;

	StandardDelivery getDeliveryStandard(long p0, int p1) throws ServerArchipelException;

	StandardDelivery getDeliveryStandard(long p0, byte p1, boolean p2) throws ServerArchipelException;

	List<StandardDelivery> getDeliveryStandardsForPackingNote(long p0, int sequenceNumber, Date p2) throws ServerArchipelException;

	long getFirstProductOfDeliveryStandard(long distributionPointID, byte sequenceNumber) throws ServerArchipelException;

	void updateSDForPlannedData(long p0) throws ServerArchipelException;

	void updateStandardDeliveryPlantDepartmentToNull(long customerId, long plantId) throws ServerArchipelException;
}
