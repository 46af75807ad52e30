package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * I p d delivery point.
 */
public interface IPDDeliveryPoint extends IPersistenceDelegate<DeliveryPoint> {

	ArrayList getCollectionForMainCustomerDeliveryPoints(long p0, SelectionCriteria p1) throws ServerArchipelException;

	DeliveryPoint getDeliveryPointForDistribPoint(long p0) throws ServerArchipelException;

	ArrayList<DeliveryPoint> getDeliveryPointForWebCustomer(long p0, long p1) throws ServerArchipelException;

	ArrayList getDeliveryPointOverview(long p0, int p1) throws ServerArchipelException;

	ArrayList getDeliveryPointsForContainerStickerInAdvance(long p0, long p1, long p2, long p3, long p4, boolean p5) throws ServerArchipelException;

	ArrayList<DeliveryPoint> getInfoCollection(long p0, String p1) throws ServerArchipelException;

	ArrayList<DeliveryPoint> getInfoCollection(long p0, String p1, boolean p2) throws ServerArchipelException;

	ArrayList getMainCustDelPointForDelPoint(long p0, String p1) throws ServerArchipelException;

	boolean existsDeliveryPointOverview(long p0, int p1) throws ServerArchipelException;

	List loadAll(long p0) throws ServerArchipelException;

	void loadMainCustomerInfo(DeliveryPoint p0) throws ServerArchipelException;

	void storeAll(long p0, List p1) throws ServerArchipelException;

	void updateLockerFeedScanDeliveryPoint(long p0, boolean p1) throws ServerArchipelException;
}
