/*
 * Reads and writes delivery schemes, and finds a customer's next delivery date from them. The
 * constructor sets the statement strings, and loadInfo, create and store bind values in the order
 * of those strings' placeholders. getCustomerDeliveryDays gathers the customer's active schemes
 * with their weekdays in one joined query. getDeliveryDateExchangeMethod4 passes that result to
 * DeliverySchemeProcedures to get the next date.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the delivery schemes (table DELIVERYSCHEME: every how many weeks, from which
 * offset week) and of the delivery days customers have in them (CUSTOMERDELIVERYSCHEME).
 */
@Repository
public class PDDeliveryScheme extends PersistenceDelegate<DeliveryScheme> implements IPDDeliveryScheme {

	/**
	 * The scheme id is bound twice: a value of 0 or below makes the first test true, so every
	 * active scheme of the customer is returned. Sorting by scheme id, then day, keeps each
	 * scheme's rows together with its days ascending.
	 */
	private static final String CUSTOMER_DAYS = "select DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK, CDS.DAY_ID "
			+ "from CUSTOMERDELIVERYSCHEME CDS join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = CDS.DELIVERYSCHEME_ID "
			+ "where CDS.CUSTOMER_ID = ? and CDS.ACTIVE = 'Y' and (? <= 0 or CDS.DELIVERYSCHEME_ID = ?) "
			+ "order by DS.DELIVERYSCHEME_ID, CDS.DAY_ID";

	/**
	 * The positions in these strings are the ones loadInfo, create and store bind, so a column
	 * added or moved here must be moved there too.
	 */
	public PDDeliveryScheme() {
		CREATE = "insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update DELIVERYSCHEME set CODE = ?, FREQUENCY = ?, OFFSETWEEK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYSCHEME_ID = ?";
		LOAD = "select CODE, FREQUENCY, OFFSETWEEK, SYSTEMUSER_ID, TIMESTAMP from DELIVERYSCHEME where DELIVERYSCHEME_ID = ?";
		REMOVE = "delete from DELIVERYSCHEME where DELIVERYSCHEME_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYSCHEME where DELIVERYSCHEME_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryScheme po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing row is raised with ExceptionHandlerServer.NO_DATA_FOUND as the vendor
				// code and the id in the message.
				throw new SQLException("No DELIVERYSCHEME " + po.getID(), "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setCode(rs.getString(1));
			po.setFrequency(rs.getInt(2));
			po.setOffsetWeek(rs.getInt(3));
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
		}
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryScheme po, long sysUserID) throws Exception {
		// The new id comes from getTableNextID, not from the object, and is returned so the caller
		// learns it.
		long id = getTableNextID("DELIVERYSCHEME");
		stmt.setLong(1, id);
		stmt.setString(2, po.getCode());
		stmt.setInt(3, po.getFrequency());
		stmt.setInt(4, po.getOffsetWeek());
		stmt.setLong(5, sysUserID);
		// Both create and store write the current time and the given system user, not values taken
		// from the object.
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryScheme po, long sysUserID) throws Exception {
		stmt.setString(1, po.getCode());
		stmt.setInt(2, po.getFrequency());
		stmt.setInt(3, po.getOffsetWeek());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		// The id is bound last because it is the where parameter of STORE.
		stmt.setLong(6, po.getID());
		stmt.executeUpdate();
	}

	/**
	 * The active delivery schemes of the customer (only the given one when deliverySchemeID is
	 * above 0), each with its delivery days (Day objects whose id is the ISO weekday, 1 Monday up
	 * to 7 Sunday).
	 */
	@Override
	public List<CustomerDeliverySchemePerWeek> getCustomerDeliveryDays(long customerID, long deliverySchemeID) throws ServerArchipelException {
		// The LinkedHashMap keeps schemes in first-seen order, which, given the query's ordering,
		// is ascending scheme id.
		Map<Long, CustomerDeliverySchemePerWeek> schemes = new LinkedHashMap<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(CUSTOMER_DAYS);
			stmt.setLong(1, customerID);
			stmt.setLong(2, deliverySchemeID);
			stmt.setLong(3, deliverySchemeID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong(1);
				CustomerDeliverySchemePerWeek scheme = schemes.get(id);
				if (scheme == null) {
					scheme = new CustomerDeliverySchemePerWeek(id);
					scheme.setCode(rs.getString(2));
					scheme.setFrequency(rs.getInt(3));
					scheme.setOffsetWeek(rs.getInt(4));
					scheme.setActive(true);
					schemes.put(id, scheme);
				}
				// Each row carries one day, and DAY_ID becomes both its id and its day number.
				// Rows (5, 1), (5, 4), (8, 2) give scheme 5 with days 1 and 4, then scheme 8 with
				// day 2.
				Day day = new Day(rs.getLong(5));
				day.setDayNumber((byte) rs.getLong(5));
				scheme.addDay(day);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set and statement are closed here whether the query succeeded or the
			// handler was called.
			DbUtils.close(rs, stmt);
		}
		return new ArrayList<>(schemes.values());
	}

	/**
	 * The first delivery date of the customer after the date (in the given delivery scheme when
	 * its id is above 0), or null; the calendar, when given, is set to that date.
	 */
	@Override
	public java.sql.Date getDeliveryDateExchangeMethod4(long routeID, long customerID, long deliveryPointID, Date date, Calendar cal, long deliverySchemeID)
			throws ServerArchipelException {
		// The search starts the day after the given date, so a delivery on that date itself is not
		// returned. The date must not be null, since its time is read.
		java.sql.Date next = DeliverySchemeProcedures.firstDeliveryDate(getCustomerDeliveryDays(customerID, deliverySchemeID),
				new java.sql.Date(date.getTime()).toLocalDate().plusDays(1), true);
		// The calendar is left unchanged when no delivery date is found.
		if (next != null && cal != null) {
			cal.setTime(next);
		}
		return next;
	}
}
