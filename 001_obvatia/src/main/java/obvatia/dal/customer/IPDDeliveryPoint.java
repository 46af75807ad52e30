/*
 * Adds queries by customer, web user, distribution point and main customer to the persistence
 * delegate for DeliveryPoint, along with list-level storing and a locker feed scanning flag
 * update. Some methods return raw ArrayList or List and others return typed DeliveryPoint lists,
 * so callers must know the element type for each method.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the delivery point objects.
 */
public interface IPDDeliveryPoint extends IPersistenceDelegate<DeliveryPoint> {

	ArrayList getCollectionForMainCustomerDeliveryPoints(long customerId, SelectionCriteria sc) throws ServerArchipelException;

	DeliveryPoint getDeliveryPointForDistribPoint(long distribPointID) throws ServerArchipelException;

	ArrayList<DeliveryPoint> getDeliveryPointForWebCustomer(long customerID, long webUserId) throws ServerArchipelException;

	ArrayList getDeliveryPointOverview(long customerNumber, int custType) throws ServerArchipelException;

	ArrayList getDeliveryPointsForContainerStickerInAdvance(long custoemrID, long deliverypointID, long stopID, long distributionPointID, long departmentId, boolean afterStickerPrint) throws ServerArchipelException;

	ArrayList<DeliveryPoint> getInfoCollection(long customerID, String activeYN) throws ServerArchipelException;

	/**
	 * Overload of the two-argument getInfoCollection that adds the withoutRouteStops flag.
	 */
	ArrayList<DeliveryPoint> getInfoCollection(long customerID, String activeYN, boolean withoutRouteStops) throws ServerArchipelException;

	ArrayList getMainCustDelPointForDelPoint(long delPointID, String activeYN) throws ServerArchipelException;

	boolean existsDeliveryPointOverview(long customerNumber, int custType) throws ServerArchipelException;

	List loadAll(long customerID) throws ServerArchipelException;

	/**
	 * It returns void, so any main customer data it loads can only come back through the
	 * DeliveryPoint argument.
	 */
	void loadMainCustomerInfo(DeliveryPoint ret) throws ServerArchipelException;

	/**
	 * Takes the whole list of delivery points with one owning ID, not one object at a time.
	 */
	void storeAll(long id, List deliveryPoints) throws ServerArchipelException;

	void updateLockerFeedScanDeliveryPoint(long customerId, boolean bLockerFeedScanning) throws ServerArchipelException;
}
