/*
 * Declares delivery-history persistence on top of IPersistenceDelegate typed to DeliveryHistory.
 * It adds batch recalculations driven by a PlantProcess or by plant and process ids, and it adds
 * key-based lookups.
 */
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

	/**
	 * This is the one method here that throws java.sql.SQLException instead of
	 * ServerArchipelException. It takes raw ids rather than a PlantProcess object.
	 */
	public void processDeliveredQuantitiesPlannedData(long plantID, long plantProcessID, long systemUserID) throws java.sql.SQLException;

	public void processRecalculateNormStockLevels(PlantProcess plantProcess) throws ServerArchipelException;

	public void processRecalculateStandardDeliveries(PlantProcess plantProcess) throws ServerArchipelException;

	public DTODeliveredAmountPerStatusCode getSumDeliveryHistoryForProcessingNote(long deliveryHistoryID, long packingNoteLineID) throws ServerArchipelException;

	/**
	 * Returns a list of Long ids for a stop and date.
	 */
	public ArrayList<Long> updateDeliveryHistoryForRouteStop(long stopID, Date date) throws ServerArchipelException;

	/**
	 * The record is identified by ten values together, including the parent pack product and a
	 * short packIndication.
	 */
	public DeliveryHistory getUnique(long customerID, long departmentID, long distributionPointID, long productID, long sizeID, long finishingMethodID, Date deliveryDate, long processBusinessUnitID, long parentPackProductID, short packIndication) throws ServerArchipelException;

}
