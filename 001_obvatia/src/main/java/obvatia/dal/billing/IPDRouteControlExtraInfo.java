package obvatia.dal.billing;

import obvatia.bl.billing.RouteControlExtraInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Interface for RouteControlExtraInfo persistence delegation object.
 * 
 */
public interface IPDRouteControlExtraInfo extends IPersistenceDelegate<RouteControlExtraInfo> {

	/**
	 * Updates packing status in-progress.
	 * 
	 * @param routeControlBulkPackingID
	 * @throws ServerArchipelException
	 */
	public void updatePackingStatusInProgress(long routeControlBulkPackingID) throws ServerArchipelException;
	/**
	 * Calls a stored procedure which completes packing for all containers in DESADV.
	 * 
	 * @param rcId
	 * @param drivingWithEmptiesBySalesman
	 * @throws ServerArchipelException
	 */
	public void completePacking(long rcId, boolean drivingWithEmptiesBySalesman) throws ServerArchipelException;

	/**
	 * Gets Route Bulk Packing status
	 * @param RCID
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getRouteBulkPackingStatus(long RCID) throws ServerArchipelException;

	/**
	 * Updates bulk packing status
	 * @param routeControlID
	 * @throws ServerArchipelException
	 */
	public void updateTruckLoadingStatusInProgress(long routeControlID) throws ServerArchipelException;

	/**
	 * Checks if exist RouteControlExtraInfo for given routeControl
	 * @param RCID
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean existsRouteControlExtraInfo(long RCID) throws ServerArchipelException;

	/**
	 * Create RouteControlExtraInfo with truck loading status in progress
	 * @param RCID
	 * @throws ServerArchipelException
	 */
	public void createWithTruckLoadingStatusInProgress(long RCID) throws ServerArchipelException;

	/**
	 * Updates bulk packing status
	 * @param routeControlID
	 * @throws ServerArchipelException
	 */
	public void finishTruckLoading(long routeControlID) throws ServerArchipelException;

	/**
	 * Sets that an reviewed field is changed after last save
	 * @param fieldName
	 * @param RCID
	 * @param isReviewed
	 * @throws ServerArchipelException
	 */
	public void markRouteControlExtraInfoFieldReviewed(String fieldName, long RCID, boolean isReviewed) throws ServerArchipelException;

	/**
	 * @param RCID
	 * @param isReviewed
	 * @throws ServerArchipelException
	 */
	public void markInvoiceAdjustmentReviewed(long RCID, boolean isReviewed) throws ServerArchipelException;

	/**
	 * @param RCID
	 * @param isReviewed
	 * @throws ServerArchipelException
	 */
	public void markAccountsReceivableReviewed(long RCID, boolean isReviewed) throws ServerArchipelException;

	/**
	 * @param batchID
	 * @param taxStatus
	 * @throws ServerArchipelException
	 */
	public void updateRouteControlExtraInfoTaxStatus(long batchID, int taxStatus) throws ServerArchipelException;
	
	/**
	 * Gets Route Control ID
	 * @param batchID
	 * @param status
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getRouteControlID (long batchID, int status) throws ServerArchipelException ;

	/**
	 * Updates for able RCExtra Info with QA token
	 * @param RCID
	 * @param token
	 * @throws ServerArchipelException
	 */
	public void updateRouteControlWithToken(long RCID, String token) throws ServerArchipelException;

}
