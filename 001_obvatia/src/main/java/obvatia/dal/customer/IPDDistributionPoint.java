/*
 * Adds distribution point queries by customer, department, cost center, delivery point, route
 * control, web user, product list per customer and barcode to the persistence delegate for
 * DistributionPoint. It also adds counts, number allocation, loading of related data into passed
 * objects, and a remark update. Several overloads add flags such as active, stock relevance or
 * extra info. Results mix typed DistributionPoint lists with raw ArrayLists.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the distribution point objects.
 */
public interface IPDDistributionPoint extends IPersistenceDelegate<DistributionPoint> {

	/**
	 * Overload without stockRelevant; p2 has no descriptive name, so check an implementation
	 * before relying on its meaning.
	 */
	ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean p2, boolean sortOnDescription) throws ServerArchipelException;

	ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean p2, boolean sortOnDescription, boolean stockRelevant) throws ServerArchipelException;

	/**
	 * Returns DepartmentStockForWeb entries, not DistributionPoint objects, keyed by a stock count
	 * schedule and an allocation date.
	 */
	ArrayList<DepartmentStockForWeb> getAllActiveDistrPointsForCustWithAllocationStatus(long customerID, long stockCountScheduleId, Date allocationDate) throws ServerArchipelException;

	ArrayList getAllActiveDistrPointsForRouteControl(long routeControlID, long stopId) throws ServerArchipelException;

	/**
	 * Takes customer, department and cost center IDs followed by six unnamed long parameters, p3
	 * to p8, which must be passed in order.
	 */
	ArrayList getAllActiveDistrbutionPointsForSelection(long customerID, long departmentID, long costCenterID, long p3, long p4, long p5, long p6, long p7, long p8) throws ServerArchipelException;

	/**
	 * Takes a whole ProductListPerCustomer object and returns a wildcard-typed list.
	 */
	ArrayList<?> getAllDistrPointsForPLPC(ProductListPerCustomer plpc) throws ServerArchipelException;

	/**
	 * Pont is spelled this way in this name and the next two. The four-argument overload adds a
	 * cost center and active filtering, and returns typed DistributionPoint objects.
	 */
	ArrayList getAllDistrPontsForCustomerAndDepartment(long customerID, long departmentId) throws ServerArchipelException;

	ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartment(long customerID, long departmentId, long costCenterID, boolean active) throws ServerArchipelException;

	ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartmentForWeb(long customerID, long departmentId, long webUserId, long costCenterId) throws ServerArchipelException;

	ArrayList getAllDistributionPointsForCustomer(long customerID) throws ServerArchipelException;

	ArrayList getAllDistributionPointsForCustomer(long customerID, String departmentDesc) throws ServerArchipelException;

	ArrayList getAllDistributionPointsForDeliveryPoint(long deliveryPointID) throws ServerArchipelException;

	ArrayList<DistributionPoint> getAllLinkDistributionPointsForDepartment(long customerNumber, long departmentNumber) throws ServerArchipelException;

	long getCustomerOfDistributionPoint(long id) throws ServerArchipelException;

	long getDeliveryPointForDistributionPoint(long id) throws ServerArchipelException;

	String getDistributionPointDesc(long dpId) throws ServerArchipelException;

	List<DistributionPoint> getDistributionPointForCustomerDelivPoint(long customerID, long delivPointID, boolean onlyActive, boolean bLoadMore) throws ServerArchipelException;

	ArrayList getDistributionPointForDeliveryScan(long customerId, long deliveryPointID, Date deliveryDate, long routeControlID, long processingBusinessUnitId) throws ServerArchipelException;

	DistributionPoint getDistributionPointForProofOfVisitBarcode(String barcode, boolean onlyActive) throws ServerArchipelException;

	ArrayList getDistributionPointsforMultipleDepartments(ArrayList<Long> departmentIDs, boolean onlyActive, boolean loadExtraInfo) throws ServerArchipelException;

	DistributionPoint getFirstDistributionPointOfCustomer(long customerID) throws ServerArchipelException;

	/**
	 * departmentID is declared double, so a long argument widens implicitly; that conversion is
	 * exact only up to 2^53.
	 */
	long getFirstDistributionPointOfDepartment(double departmentID, boolean onlyActive) throws ServerArchipelException;

	DistributionPoint getInfo(long dpID) throws ServerArchipelException;

	long getNextAvailableDistributionPointNumber(long departmentID) throws ServerArchipelException;

	int getNoDistrPointsPerCustomer(long customerID) throws ServerArchipelException;

	int getNoDistrPointsPerCustomer(long customerID, boolean distrPointActive) throws ServerArchipelException;

	long getNumberOfActiveDistributionPointsForCustomerID(long customerID) throws ServerArchipelException;

	long getNumberOfTransportArticlesForCustomerID(long customerID) throws ServerArchipelException;

	/**
	 * This overload returns a raw ArrayList; the four-argument overload adds loadExtraInfo and
	 * fromSalesOrder and returns typed DistributionPoint objects.
	 */
	ArrayList loadAll(long departmentID, boolean onlyActive) throws ServerArchipelException;

	ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive, boolean loadExtraInfo, boolean fromSalesOrder) throws ServerArchipelException;

	/**
	 * This method and the next two return void, so any data they load can come back only through
	 * the DistributionPoint or DistributionPointLink passed in.
	 */
	void loadDepartmentInfo(DistributionPoint distribPoint) throws ServerArchipelException;

	void loadRelatedInfo(DistributionPoint distributionPoint) throws ServerArchipelException;

	void loadRelatedInfoLink(DistributionPointLink distributionPointLink) throws ServerArchipelException;

	/**
	 * packingNoteRemark comes first, followed by the distribution point and department IDs, the
	 * remark text and an end date.
	 */
	void updateRemarkOnDistributionPoint(boolean packingNoteRemark, long distrPointID, long depID, String remark, Date endDate) throws ServerArchipelException;
}
