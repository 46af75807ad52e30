package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.delivery.DTODeliveredAmountPerStatusCode;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of delivery history.
 */
public interface IPDDeliveryHistory extends IPersistenceDelegate<DeliveryHistory> {

	public void processDeliveredQuantitiesPlannedData(long value, long value2, long value3) throws java.sql.SQLException;

	public void processRecalculateNormStockLevels(PlantProcess plantProcess) throws ServerArchipelException;

	public void processRecalculateStandardDeliveries(PlantProcess plantProcess) throws ServerArchipelException;

	public DTODeliveredAmountPerStatusCode getSumDeliveryHistoryForProcessingNote(long value, long value2) throws ServerArchipelException;

	public ArrayList<Long> updateDeliveryHistoryForRouteStop(long value, Date date) throws ServerArchipelException;

	public DeliveryHistory getUnique(long value, long value2, long value3, long value4, long value5, long value6, Date date, long value7, long value8, short value9) throws ServerArchipelException;

}
