package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The delivery points of the customers (table DELIVERYPOINT): where a customer is delivered, with its
 * address (DELIVERYADDRESS_ID) and break times. A customer with a master account (CUSTOMER.MASTERACCOUNT_ID)
 * may be delivered at the delivery points of that main customer.
 */
@Repository
public class PDDeliveryPoint extends MappedPD<DeliveryPoint> implements IPDDeliveryPoint {

	/**
	 * activeYN is bound twice. Null selects active and inactive points; 'Y' or 'N' selects only
	 * those.
	 */
	private static final String OF_CUSTOMER = " where CUSTOMER_ID = ? and (ACTIVE = ? or ? is null)";
	private static final String MAIN_CUSTOMER = "(select MASTERACCOUNT_ID from CUSTOMER where CUSTOMER_ID = ?)";

	public PDDeliveryPoint() {
		super(DeliveryPoint.class, "DELIVERYPOINT");
	}

	@Override
	public ArrayList getCollectionForMainCustomerDeliveryPoints(long customerId, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<DeliveryPoint> al = new ArrayList<>();
		// The whole collection of sc is loaded and filtered in memory to the main customer's
		// points.
		long main = queryLong("select MASTERACCOUNT_ID from CUSTOMER where CUSTOMER_ID = ?", customerId);
		for (DeliveryPoint dp : getCollection(sc)) {
			if (dp.getCustomer() != null && dp.getCustomer().getID() == main) {
				al.add(dp);
			}
		}
		return al;
	}

	@Override
	public DeliveryPoint getDeliveryPointForDistribPoint(long distribPointID) throws ServerArchipelException {
		// The subquery must yield at most one row; a DISTRIBUTIONPOINT_ID identifies one point.
		return queryOne(getSelect() + " where DELIVERYPOINT_ID = (select DELIVERYPOINT_ID from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?)", distribPointID);
	}

	/** The active delivery points of the customer that the web user may see (all, when none is linked to him). */
	@Override
	public ArrayList<DeliveryPoint> getDeliveryPointForWebCustomer(long customerID, long webUserId) throws ServerArchipelException {
		// A web user with no WEBUSERDEPARTMENT rows sees all active points. Otherwise he sees
		// those with a distribution point in one of his departments. webUserId is bound twice.
		return query(getSelect() + " where CUSTOMER_ID = ? and ACTIVE = 'Y' and (DELIVERYPOINT_ID in (select DP.DELIVERYPOINT_ID from DISTRIBUTIONPOINT DP"
				+ " join WEBUSERDEPARTMENT W on W.DEPARTMENT_ID = DP.DEPARTMENT_ID where W.WEBUSER_ID = ?)"
				+ " or not exists (select 1 from WEBUSERDEPARTMENT where WEBUSER_ID = ?)) order by CODE", customerID, webUserId, webUserId);
	}

	@Override
	public ArrayList getDeliveryPointOverview(long customerNumber, int custType) throws ServerArchipelException {
		// custType is not used. A customer number matching several customers returns the points of
		// all of them.
		return query(getSelect() + " where CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?) order by CODE", customerNumber);
	}

	/**
	 * The delivery points of the customer (or the one given) that have distribution points (of the
	 * department or distribution point given) served by the stop (when given); container stickers are
	 * printed per delivery point in advance.
	 */
	@Override
	public ArrayList getDeliveryPointsForContainerStickerInAdvance(long custoemrID, long deliverypointID, long stopID, long distributionPointID,
			long departmentId, boolean afterStickerPrint) throws ServerArchipelException {
		// Each optional filter is bound twice: once as the value, once for "? <= 0", so 0 or less
		// switches it off. Bind in placeholder order: customer, delivery point twice, distribution
		// point twice, department twice, stop twice, customer. afterStickerPrint is not used.
		return query(getSelect() + " where CUSTOMER_ID = ? and ACTIVE = 'Y' and (DELIVERYPOINT_ID = ? or ? <= 0) and DELIVERYPOINT_ID in"
				+ " (select DELIVERYPOINT_ID from DISTRIBUTIONPOINT where (DISTRIBUTIONPOINT_ID = ? or ? <= 0) and (DEPARTMENT_ID = ? or ? <= 0))"
				+ " and (? <= 0 or DELIVERYPOINT_ID in (select DELIVERYPOINT_ID from ROUTESTOP where ROUTESTOP_ID = ? and CUSTOMER_ID = ?)) order by CODE",
				custoemrID, deliverypointID, deliverypointID, distributionPointID, distributionPointID, departmentId, departmentId, stopID, stopID, custoemrID);
	}

	@Override
	public ArrayList<DeliveryPoint> getInfoCollection(long customerID, String activeYN) throws ServerArchipelException {
		return query(getSelect() + OF_CUSTOMER + " order by CODE", customerID, activeYN, activeYN);
	}

	/** Without route stops: only the points no route stop serves. */
	@Override
	public ArrayList<DeliveryPoint> getInfoCollection(long customerID, String activeYN, boolean withoutRouteStops) throws ServerArchipelException {
		// The is-not-null filter is needed because a single null in a "not in" list would make the
		// condition match no point at all.
		return query(getSelect() + OF_CUSTOMER + (withoutRouteStops ? " and DELIVERYPOINT_ID not in (select DELIVERYPOINT_ID from ROUTESTOP"
				+ " where DELIVERYPOINT_ID is not null)" : "") + " order by CODE", customerID, activeYN, activeYN);
	}

	/** The delivery points of the main customer of the customer that owns the delivery point. */
	@Override
	public ArrayList getMainCustDelPointForDelPoint(long delPointID, String activeYN) throws ServerArchipelException {
		// When the owner has no master account, the subquery yields null, CUSTOMER_ID = null is
		// never true, and the list is empty.
		return query(getSelect() + " where CUSTOMER_ID = (select C.MASTERACCOUNT_ID from CUSTOMER C join DELIVERYPOINT D on D.CUSTOMER_ID = C.CUSTOMER_ID"
				+ " where D.DELIVERYPOINT_ID = ?) and (ACTIVE = ? or ? is null) order by CODE", delPointID, activeYN, activeYN);
	}

	@Override
	public boolean existsDeliveryPointOverview(long customerNumber, int custType) throws ServerArchipelException {
		// Loads the full overview just to test whether it is empty.
		return !getDeliveryPointOverview(customerNumber, custType).isEmpty();
	}

	@Override
	public List loadAll(long customerID) throws ServerArchipelException {
		return loadAllBy("CUSTOMER_ID", customerID);
	}

	/** Replaces the customer of the delivery point by its main customer, loaded. */
	@Override
	public void loadMainCustomerInfo(DeliveryPoint ret) throws ServerArchipelException {
		long main = queryLong("select MASTERACCOUNT_ID from CUSTOMER where CUSTOMER_ID = (select CUSTOMER_ID from DELIVERYPOINT where DELIVERYPOINT_ID = ?)",
				ret.getID());
		// A customer without a master account leaves the delivery point's customer unchanged.
		if (main > 0) {
			ret.setCustomer(new Customer(main));
		}
	}

	/** The customer's delivery points become the list (each linked to the customer). */
	@Override
	public void storeAll(long id, List deliveryPoints) throws ServerArchipelException {
		List<DeliveryPoint> al = new ArrayList<>();
		// A null list is passed on as an empty list.
		if (deliveryPoints != null) {
			for (Object o : deliveryPoints) {
				DeliveryPoint dp = (DeliveryPoint) o;
				// Every point is set to this customer before storing, whatever customer it had.
				dp.setCustomer(new Customer(id));
				al.add(dp);
			}
		}
		storeAllBy("CUSTOMER_ID", id, al);
	}

	@Override
	public void updateLockerFeedScanDeliveryPoint(long customerId, boolean bLockerFeedScanning) throws ServerArchipelException {
		// Updates all the customer's delivery points, inactive ones included.
		execute("update DELIVERYPOINT set LOCKERFEEDSCANNING = ? where CUSTOMER_ID = ?", bLockerFeedScanning ? "Y" : "N", customerId);
	}
}
