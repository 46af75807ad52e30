package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d distribution point.
 */
public interface IPDDistributionPoint extends IPersistenceDelegate<DistributionPoint> {

	ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long p0, long p1, boolean p2, boolean p3) throws ServerArchipelException;

	ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long p0, long p1, boolean p2, boolean p3, boolean p4) throws ServerArchipelException;

	ArrayList<DepartmentStockForWeb> getAllActiveDistrPointsForCustWithAllocationStatus(long p0, long p1, Date p2) throws ServerArchipelException;

	ArrayList getAllActiveDistrPointsForRouteControl(long p0, long p1) throws ServerArchipelException;

	ArrayList getAllDistrPontsForCustomerAndDepartment(long p0, long p1) throws ServerArchipelException;

	ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartment(long p0, long p1, long p2, boolean p3) throws ServerArchipelException;

	ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartmentForWeb(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	ArrayList getAllDistributionPointsForCustomer(long p0) throws ServerArchipelException;

	ArrayList getAllDistributionPointsForCustomer(long p0, String p1) throws ServerArchipelException;

	ArrayList getAllDistributionPointsForDeliveryPoint(long p0) throws ServerArchipelException;

	ArrayList<DistributionPoint> getAllLinkDistributionPointsForDepartment(long p0, long p1) throws ServerArchipelException;

	long getCustomerOfDistributionPoint(long p0) throws ServerArchipelException;

	long getDeliveryPointForDistributionPoint(long p0) throws ServerArchipelException;

	String getDistributionPointDesc(long p0) throws ServerArchipelException;

	List<DistributionPoint> getDistributionPointForCustomerDelivPoint(long p0, long p1, boolean p2, boolean p3) throws ServerArchipelException;

	ArrayList getDistributionPointForDeliveryScan(long p0, long p1, Date p2, long p3, long p4) throws ServerArchipelException;

	DistributionPoint getDistributionPointForProofOfVisitBarcode(String p0, boolean p1) throws ServerArchipelException;

	ArrayList getDistributionPointsforMultipleDepartments(ArrayList<Long> p0, boolean p1, boolean p2) throws ServerArchipelException;

	DistributionPoint getFirstDistributionPointOfCustomer(long p0) throws ServerArchipelException;

	long getFirstDistributionPointOfDepartment(double p0, boolean p1) throws ServerArchipelException;

	DistributionPoint getInfo(long p0) throws ServerArchipelException;

	long getNextAvailableDistributionPointNumber(long p0) throws ServerArchipelException;

	int getNoDistrPointsPerCustomer(long p0) throws ServerArchipelException;

	int getNoDistrPointsPerCustomer(long p0, boolean p1) throws ServerArchipelException;

	long getNumberOfActiveDistributionPointsForCustomerID(long p0) throws ServerArchipelException;

	long getNumberOfTransportArticlesForCustomerID(long p0) throws ServerArchipelException;

	ArrayList loadAll(long p0, boolean p1) throws ServerArchipelException;

	ArrayList<DistributionPoint> loadAll(long p0, boolean p1, boolean p2, boolean p3) throws ServerArchipelException;

	void loadDepartmentInfo(DistributionPoint p0) throws ServerArchipelException;

	void loadRelatedInfo(DistributionPoint p0) throws ServerArchipelException;

	void loadRelatedInfoLink(DistributionPointLink p0) throws ServerArchipelException;

	void updateRemarkOnDistributionPoint(boolean p0, long p1, long p2, String p3, Date p4) throws ServerArchipelException;
}
