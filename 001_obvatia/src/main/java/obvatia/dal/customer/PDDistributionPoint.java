/*
 * Reads and updates the distribution points of customers' departments, building SQL from shared
 * where-clause fragments and binding their placeholders strictly in the order the fragments are
 * joined. Optional filters are written as "0 = ?" or "? <= 0" tests, so passing 0 for a flag or id
 * switches that filter off. Most list methods end in getAllDistrPontsForCustomerAndDepartment or
 * loadAll(departmentID, onlyActive), and results are ordered by distribution point number unless
 * description order is asked for. Department details are filled through the IPDDepartment bean
 * taken from Main.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The distribution points of the customers' departments (table DISTRIBUTIONPOINT).
 */
@Repository
public class PDDistributionPoint extends MappedPD<DistributionPoint> implements IPDDistributionPoint {

	/**
	 * Opens the where clause and binds one parameter, the customer id, so every fragment appended
	 * after it begins with "and".
	 */
	private static final String OF_CUSTOMER = " where DEPARTMENT_ID in (select DEPARTMENT_ID from DEPARTMENT where CUSTOMER_ID = ?)";
	/**
	 * Binding 1 keeps only rows with ACTIVE = 'Y'; binding 0 makes "0 = 0" true, so inactive rows
	 * pass as well.
	 */
	private static final String ACTIVE = " and (ACTIVE = 'Y' or 0 = ?)";
	/**
	 * Takes four parameters: the department id twice, then the cost center id twice. Only exactly
	 * 0 switches a filter off; for example department 0 and cost center 7 gives every department,
	 * cost center 7 only.
	 */
	private static final String OF_DEPARTMENT = " and (DEPARTMENT_ID = ? or 0 = ?) and (COSTCENTER_ID = ? or 0 = ?)";
	/** The points of the departments a web user may see: those linked to him, or all when none is. */
	private static final String OF_WEB_USER = " and (DEPARTMENT_ID in (select DEPARTMENT_ID from WEBUSERDEPARTMENT where WEBUSER_ID = ?)" +
			" or not exists (select 1 from WEBUSERDEPARTMENT where WEBUSER_ID = ?))";
	private static final String ORDER = " order by DISTRIBUTIONPOINTNUMBER";

	public PDDistributionPoint() {
		super(DistributionPoint.class, "DISTRIBUTIONPOINT");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean p2, boolean sortOnDescription) throws ServerArchipelException {
		// The active test is written into the SQL here rather than taken from ACTIVE, so only the
		// customer id and the web user id (twice, for OF_WEB_USER) are bound.
		return query(getSelect() + OF_CUSTOMER + " and ACTIVE = 'Y'" + OF_WEB_USER + (sortOnDescription ? " order by DESCRIPTION" : ORDER), customerID, webUserID, webUserID);
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean p2, boolean sortOnDescription, boolean stockRelevant) throws ServerArchipelException {
		return getAllActiveDistrPointsForCust(customerID, webUserID, p2, sortOnDescription);
	}

	/** One line per active distribution point of the customer (its id), for the stock count screens. */
	@Override
	public ArrayList<DepartmentStockForWeb> getAllActiveDistrPointsForCustWithAllocationStatus(long customerID, long stockCountScheduleId, Date allocationDate) throws ServerArchipelException {
		// Each line carries only the point's id, taken from the customer's active points in number
		// order.
		ArrayList<DepartmentStockForWeb> al = new ArrayList<>();
		for (DistributionPoint point : getAllDistrPontsForCustomerAndDepartment(customerID, 0, 0, true)) {
			DepartmentStockForWeb line = new DepartmentStockForWeb();
			line.setID(point.getID());
			al.add(line);
		}
		return al;
	}

	/**
	 * The active distribution points of the customers stopped at on the route control (as its caller
	 * passes it; of the stop's customer only when a stop is given, -1: all), customer by customer, each
	 * with its department's customer.
	 */
	@Override
	public ArrayList getAllActiveDistrPointsForRouteControl(long routeControlID, long stopId) throws ServerArchipelException {
		ArrayList<DistributionPoint> points = new ArrayList<>();
		// Binding -1 as the stop id makes the first test true, so every stop of the route control
		// counts. Distinct with order by customer id yields each customer once, which groups the
		// resulting points customer by customer.
		for (long customerID : queryIDs("select distinct CUSTOMER_ID from STOP where ROUTECONTROL_ID = ? and (? = -1 or STOP_ID = ?) order by CUSTOMER_ID",
				routeControlID, stopId, stopId)) {
			for (DistributionPoint point : getAllDistrPontsForCustomerAndDepartment(customerID, 0, 0, true)) {
				// The customer set on the department holds only its id; no other customer data is
				// loaded.
				point.getDepartment().setCustomer(new Customer(customerID));
				points.add(point);
			}
		}
		return points;
	}

	@Override
	public ArrayList getAllActiveDistrbutionPointsForSelection(long customerID, long departmentID, long costCenterID, long p3, long p4, long p5, long p6, long p7, long p8) throws ServerArchipelException {
		// Math.max turns a negative department or cost center id into 0, which OF_DEPARTMENT
		// treats as no filter; for example department -1 becomes 0 and so returns all of the
		// customer's departments.
		return getAllDistrPontsForCustomerAndDepartment(customerID, Math.max(departmentID, 0), Math.max(costCenterID, 0), true);
	}

	@Override
	public ArrayList<?> getAllDistrPointsForPLPC(ProductListPerCustomer plpc) throws ServerArchipelException {
		return getAllDistributionPointsForCustomer(plpc.getCustomer().getID());
	}

	@Override
	public ArrayList getAllDistrPontsForCustomerAndDepartment(long customerID, long departmentId) throws ServerArchipelException {
		// Passing false for active returns active and inactive points; cost center 0 means any.
		return getAllDistrPontsForCustomerAndDepartment(customerID, departmentId, 0, false);
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartment(long customerID, long departmentId, long costCenterID, boolean active) throws ServerArchipelException {
		// The bind values follow the fragments: customer, active flag, department twice, cost
		// center twice.
		return query(getSelect() + OF_CUSTOMER + ACTIVE + OF_DEPARTMENT + ORDER, customerID, active ? 1 : 0, departmentId, departmentId, costCenterID, costCenterID);
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartmentForWeb(long customerID, long departmentId, long webUserId, long costCenterId) throws ServerArchipelException {
		// No active filter is applied here. A web user without any WEBUSERDEPARTMENT rows sees the
		// points of all the customer's departments.
		return query(getSelect() + OF_CUSTOMER + OF_DEPARTMENT + OF_WEB_USER + ORDER, customerID, departmentId, departmentId, costCenterId, costCenterId, webUserId, webUserId);
	}

	@Override
	public ArrayList getAllDistributionPointsForCustomer(long customerID) throws ServerArchipelException {
		return getAllDistrPontsForCustomerAndDepartment(customerID, 0, 0, false);
	}

	@Override
	public ArrayList getAllDistributionPointsForCustomer(long customerID, String departmentDesc) throws ServerArchipelException {
		// Departments are matched on an exact description, so several departments sharing that
		// description all contribute points.
		return query(getSelect() + " where DEPARTMENT_ID in (select DEPARTMENT_ID from DEPARTMENT where CUSTOMER_ID = ? and DESCRIPTION = ?)" + ORDER, customerID, departmentDesc);
	}

	@Override
	public ArrayList getAllDistributionPointsForDeliveryPoint(long deliveryPointID) throws ServerArchipelException {
		return query(getSelect() + " where DELIVERYPOINT_ID = ?" + ORDER, deliveryPointID);
	}

	@Override
	public ArrayList<DistributionPoint> getAllLinkDistributionPointsForDepartment(long customerNumber, long departmentNumber) throws ServerArchipelException {
		// The department number is bound first because its placeholder comes before the customer
		// number's in the SQL. Both are matched as numbers, not ids.
		return query(getSelect() + " where DEPARTMENT_ID in (select DEPARTMENT_ID from DEPARTMENT where DEPARTMENTNUMBER = ? and CUSTOMER_ID in " +
				"(select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?))" + ORDER, departmentNumber, customerNumber);
	}

	@Override
	public long getCustomerOfDistributionPoint(long id) throws ServerArchipelException {
		return queryLong("select d.CUSTOMER_ID from DEPARTMENT d join DISTRIBUTIONPOINT dp on dp.DEPARTMENT_ID = d.DEPARTMENT_ID where dp.DISTRIBUTIONPOINT_ID = ?", id);
	}

	@Override
	public long getDeliveryPointForDistributionPoint(long id) throws ServerArchipelException {
		return queryLong("select DELIVERYPOINT_ID from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?", id);
	}

	@Override
	public String getDistributionPointDesc(long dpId) throws ServerArchipelException {
		return queryString("select DESCRIPTION from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?", dpId);
	}

	@Override
	public List<DistributionPoint> getDistributionPointForCustomerDelivPoint(long customerID, long delivPointID, boolean onlyActive, boolean bLoadMore) throws ServerArchipelException {
		// A delivery point id of 0 or less matches any delivery point.
		return query(getSelect() + OF_CUSTOMER + ACTIVE + " and (DELIVERYPOINT_ID = ? or ? <= 0)" + ORDER, customerID, onlyActive ? 1 : 0, delivPointID, delivPointID);
	}

	/**
	 * The customer's distribution points that have open delivery scans at the delivery point (as its
	 * callers pass it; 0 or less: any) for the route control and processing business unit (0 or less:
	 * any), planned for the delivery date or before.
	 */
	@Override
	public ArrayList getDistributionPointForDeliveryScan(long customerId, long deliveryPointID, Date deliveryDate, long routeControlID, long processingBusinessUnitId) throws ServerArchipelException {
		// Each optional filter binds its value twice; only scans without a packing note count. A
		// null delivery date switches the date test off, and scans with no planned date always
		// qualify.
		return query(getSelect() + " where DISTRIBUTIONPOINT_ID in (select DISTRIBUTIONPOINT_LINK_ID from DELIVERYSCAN where PACKINGNOTE_ID is null and CUSTOMER_LINK_ID = ?"
				+ " and (? <= 0 or DELIVERYPOINT_LINK_ID = ?) and (? <= 0 or ROUTECONTROL_ID = ?) and (? <= 0 or BUSINESSUNIT_ID = ?)"
				+ " and (? is null or PLANNEDDELIVERYDATE is null or PLANNEDDELIVERYDATE <= ?))" + ORDER, customerId, deliveryPointID, deliveryPointID,
				routeControlID, routeControlID, processingBusinessUnitId, processingBusinessUnitId, deliveryDate, deliveryDate);
	}

	@Override
	public DistributionPoint getDistributionPointForProofOfVisitBarcode(String barcode, boolean onlyActive) throws ServerArchipelException {
		// The ACTIVE flag is bound after the barcode, matching the order of the placeholders.
		return queryOne(getSelect() + " where BARCODE = ?" + ACTIVE, barcode, onlyActive ? 1 : 0);
	}

	@Override
	public ArrayList getDistributionPointsforMultipleDepartments(ArrayList<Long> departmentIDs, boolean onlyActive, boolean loadExtraInfo) throws ServerArchipelException {
		ArrayList<DistributionPoint> al = new ArrayList<>();
		// Points are appended department by department in the order of the given ids, each
		// department's points ordered by number.
		for (Long departmentID : departmentIDs) {
			al.addAll(loadAll(departmentID, onlyActive));
		}
		return al;
	}

	@Override
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID) throws ServerArchipelException {
		List<DistributionPoint> points = getAllDistrPontsForCustomerAndDepartment(customerID, 0, 0, true);
		// The first point is the active one with the lowest distribution point number; null when
		// the customer has none.
		return points.isEmpty() ? null : points.get(0);
	}

	@Override
	public long getFirstDistributionPointOfDepartment(double departmentID, boolean onlyActive) throws ServerArchipelException {
		// The cast truncates the department id, so 12.9 is read as 12. Returns 0 when the
		// department has no matching point.
		List<DistributionPoint> points = loadAll((long) departmentID, onlyActive);
		return points.isEmpty() ? 0 : points.get(0).getID();
	}

	@Override
	public DistributionPoint getInfo(long dpID) throws ServerArchipelException {
		return queryOne(getSelect() + " where DISTRIBUTIONPOINT_ID = ?", dpID);
	}

	@Override
	public long getNextAvailableDistributionPointNumber(long departmentID) throws ServerArchipelException {
		// NVL makes 1 the first number of a department without points; otherwise the next number
		// is the highest plus one, so a highest of 7 gives 8, and gaps below it are not reused.
		return queryLong("select NVL(max(DISTRIBUTIONPOINTNUMBER), 0) + 1 from DISTRIBUTIONPOINT where DEPARTMENT_ID = ?", departmentID);
	}

	@Override
	public int getNoDistrPointsPerCustomer(long customerID) throws ServerArchipelException {
		// Counts by loading every point of the customer, active and inactive alike.
		return getAllDistributionPointsForCustomer(customerID).size();
	}

	@Override
	public int getNoDistrPointsPerCustomer(long customerID, boolean distrPointActive) throws ServerArchipelException {
		return getAllDistrPontsForCustomerAndDepartment(customerID, 0, 0, distrPointActive).size();
	}

	@Override
	public long getNumberOfActiveDistributionPointsForCustomerID(long customerID) throws ServerArchipelException {
		return getNoDistrPointsPerCustomer(customerID, true);
	}

	@Override
	public long getNumberOfTransportArticlesForCustomerID(long customerID) throws ServerArchipelException {
		// count on the column skips points whose TRANSPORTARTICLE_ID is null and does not remove
		// duplicate articles.
		return queryLong("select count(TRANSPORTARTICLE_ID) from DISTRIBUTIONPOINT" + OF_CUSTOMER, customerID);
	}

	@Override
	public ArrayList loadAll(long departmentID, boolean onlyActive) throws ServerArchipelException {
		return query(getSelect() + " where DEPARTMENT_ID = ?" + ACTIVE + ORDER, departmentID, onlyActive ? 1 : 0);
	}

	@Override
	public ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive, boolean loadExtraInfo, boolean fromSalesOrder) throws ServerArchipelException {
		ArrayList<DistributionPoint> points = loadAll(departmentID, onlyActive);
		for (DistributionPoint point : points) {
			// Each point loaded this way costs further queries for itself and its department.
			if (loadExtraInfo) {
				loadRelatedInfo(point);
			}
		}
		return points;
	}

	@Override
	public void loadDepartmentInfo(DistributionPoint distribPoint) throws ServerArchipelException {
		// A point without a department is left unchanged; otherwise its department is replaced by
		// one freshly loaded from its id.
		if (distribPoint.getDepartment() != null) {
			distribPoint.setDepartment(department(distribPoint.getDepartment().getID()));
		}
	}

	/** The department loaded from its id. */
	private Department department(long id) throws ServerArchipelException {
		// Only the id is set before loadInfo of the IPDDepartment bean fills the rest.
		Department department = new Department(id);
		Main.getBean(IPDDepartment.class).loadInfo(department);
		return department;
	}

	@Override
	public void loadRelatedInfo(DistributionPoint distributionPoint) throws ServerArchipelException {
		// loadInfo runs first, so loadDepartmentInfo works on the department the point holds after
		// that load.
		loadInfo(distributionPoint);
		loadDepartmentInfo(distributionPoint);
	}

	@Override
	public void loadRelatedInfoLink(DistributionPointLink distributionPointLink) throws ServerArchipelException {
		distributionPointLink.setDescription(getDistributionPointDesc(distributionPointLink.getID()));
	}

	@Override
	public void updateRemarkOnDistributionPoint(boolean packingNoteRemark, long distrPointID, long depID, String remark, Date endDate) throws ServerArchipelException {
		// The flag picks the packing note or the delivery note remark and end date columns. A
		// nonzero point id updates that point; 0 updates every point of department depID, so (0,
		// 15) sets the remark on all points of department 15.
		execute("update DISTRIBUTIONPOINT set " + (packingNoteRemark ? "REMARKONPACKINGNOTE = ?, PACKREMARKENDDATE = ?" : "REMARKONDELIVERYNOTE = ?, DELIVERREMARKENDDATE = ?") +
				" where DISTRIBUTIONPOINT_ID = ? or (0 = ? and DEPARTMENT_ID = ?)", remark, endDate == null ? null : new java.sql.Date(endDate.getTime()), distrPointID, distrPointID, depID);
	}
}
