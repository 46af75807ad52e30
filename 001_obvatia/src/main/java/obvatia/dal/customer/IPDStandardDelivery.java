package obvatia.dal.customer;

import java.util.Date;
import java.util.List;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d standard delivery.
 */
public interface IPDStandardDelivery extends IPersistenceDelegate<StandardDelivery> {

	List<DeliveryScan> getAllStandardDeliveryScansForOutscanSort(Date p0, long p1, long p2, long p3, boolean p4, long p5, long p6) throws ServerArchipelException;

	StandardDelivery getDeliveryStandard(long p0, int p1) throws ServerArchipelException;

	StandardDelivery getDeliveryStandard(long p0, byte p1, boolean p2) throws ServerArchipelException;

	List<StandardDelivery> getDeliveryStandardsForPackingNote(long p0, int p1, Date p2) throws ServerArchipelException;

	long getFirstProductOfDeliveryStandard(long p0, byte p1) throws ServerArchipelException;

	void updateSDForPlannedData(long p0) throws ServerArchipelException;

	void updateStandardDeliveryPlantDepartmentToNull(long p0, long p1) throws ServerArchipelException;
}
