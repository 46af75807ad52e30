package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.delivery.Route;
import obvatia.bl.garment.MobileDevice;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.garment.MappedPD;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Routes (ROUTE): the trips a driver makes on a driving day along the route stops of the customers.
 */
@Repository
public class PDRoute extends MappedPD<Route> implements IPDRoute {

	/** The routes that visited the customer (delivery point when above 0) on or before the date, last visit first. */
	private static final String LAST_VISITS = "select RC.ROUTE_ID, RC.DRIVINGDATE from ROUTECONTROL RC join ROUTESTOP RS on RS.ROUTE_ID = RC.ROUTE_ID"
			+ " where RS.CUSTOMER_ID = ? and (? <= 0 or RS.DELIVERYPOINT_ID = ?) and RC.DRIVINGDATE <= ? order by RC.DRIVINGDATE desc";
	/** Customer and driving day of the stops with the sort sequence on the routes with the number. */
	private static final String ROUTE_CUSTOMERS = "select RS.CUSTOMER_ID, NVL(R.DRIVINGDAY_ID, -1) from ROUTE R join ROUTESTOP RS on RS.ROUTE_ID = R.ROUTE_ID"
			+ " where R.ROUTENUMBER = ? and RS.SORTSEQUENCE = ?";

	public PDRoute() {
		super(Route.class);
	}

	/** The route, its driver with the mobile device he carries (none when he has no device). */
	@Override
	public void loadInfo(PreparedStatement stmt, Route route) throws Exception {
		super.loadInfo(stmt, route);
		if (route.getDriver() != null) {
			// A MOBILEDEVICE_ID of 0 or below counts as no device and clears any device set on the
			// driver.
			long device = queryLong("select MOBILEDEVICE_ID from EMPLOYEE where EMPLOYEE_ID = ?", route.getDriver().getID());
			route.getDriver().setMobileDevice(device > 0 ? new MobileDevice(device) : null);
		}
	}

	/** [last route, its driving date] of the customer up to the date; [null, null] when none. */
	@Override
	public ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long customerID, Date date, int typeOfMerchandise, long deliveryPointID, boolean value3,
			long plantID, boolean value5, long deliverySchemeID) throws ServerArchipelException {
		// Always exactly two elements, so callers can read index 0 and 1 without a size check.
		ArrayList result = new ArrayList(2);
		// The delivery point is bound twice for the two placeholders in "(? <= 0 or
		// DELIVERYPOINT_ID = ?)"; 0 or below drops that filter. A visit on the date itself counts.
		List<Object[]> rows = rows(LAST_VISITS, customerID, deliveryPointID, deliveryPointID, date);
		if (rows.isEmpty()) {
			result.add(null);
			result.add(null);
		} else {
			// Rows are ordered by driving date descending, so the first row is the latest visit;
			// among visits on the same date the pick is not fixed.
			Route route = new Route(((Number) rows.get(0)[0]).longValue());
			loadInfo(route);
			result.add(route);
			result.add(rows.get(0)[1]);
		}
		return result;
	}

	/** The customers (id) with their route's driving day (number) for the route number and sort sequence. */
	@Override
	public List<DTONumber> getRouteInfoForRouteNumberAndSortSequence(String routeNumber, long sortSequence) throws ServerArchipelException {
		List<DTONumber> result = new ArrayList<>();
		// The route number is trimmed and parsed before any query runs: " 12 " gives 12, and a
		// non-numeric value throws NumberFormatException.
		for (Object[] row : rows(ROUTE_CUSTOMERS, Long.valueOf(routeNumber.trim()), sortSequence)) {
			// The driving day is -1 for a route without one, because of the NVL.
			result.add(new DTONumber(((Number) row[0]).longValue(), ((Number) row[1]).longValue()));
		}
		return result;
	}

	private List<Object[]> rows(String sql, Object... params) throws ServerArchipelException {
		List<Object[]> rows = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Only two columns are read, which fits both queries of this class.
				rows.add(new Object[] { rs.getObject(1), rs.getObject(2) });
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}
}
