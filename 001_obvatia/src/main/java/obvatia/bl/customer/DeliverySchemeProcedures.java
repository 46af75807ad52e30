package obvatia.bl.customer;

import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.delivery.IPDExchangeCartSchedule;
import obvatia.util.ABSDateUtils;
import java.time.temporal.IsoFields;
import java.time.DayOfWeek;
import org.springframework.stereotype.Service;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.delivery.ExchangeCartSchedule;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;

/**
 * Delivery scheme procedures.
 */
@Service
public class DeliverySchemeProcedures {

	/** How many weeks are searched for a delivery date at most. */
	private static final int MAX_WEEKS = 60;

	private IPDDeliveryScheme pdDeliveryScheme;
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	private IPDExchangeCartSchedule pdExchangeCartSchedule;

	private static LocalDate toLocalDate(Date date) {
		return new java.sql.Date(date.getTime()).toLocalDate();
	}

	/**
	 * The first date from the given one (going forward, or backward with forward false; the
	 * given date included) that is a delivery day of one of the schemes in a delivery week of
	 * that scheme; null when there is none within {@value #MAX_WEEKS} weeks.
	 */
	public static java.sql.Date firstDeliveryDate(List<CustomerDeliverySchemePerWeek> schemes, LocalDate from, boolean forward) {
		if (schemes == null || schemes.isEmpty() || from == null) {
			return null;
		}
		LocalDate d = from;
		for (int i = 0; i < MAX_WEEKS * 7; i++, d = forward ? d.plusDays(1) : d.minusDays(1)) {
			int weekday = d.getDayOfWeek().getValue();
			int week = d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
			int year = d.get(IsoFields.WEEK_BASED_YEAR);
			for (CustomerDeliverySchemePerWeek scheme : schemes) {
				if (hasDay(scheme, weekday) && isWeekDeliveryWeek(year, week, scheme.getFrequency(), scheme.getOffsetWeek())) {
					return java.sql.Date.valueOf(d);
				}
			}
		}
		return null;
	}

	private static boolean hasDay(CustomerDeliverySchemePerWeek scheme, int weekday) {
		for (Object o : scheme.getAllDays()) {
			if (((Day) o).getDayNumber() == weekday) {
				return true;
			}
		}
		return false;
	}

	/** Whether customer p1 is delivered on date p0 by its delivery schemes or by a stop moved into a route on that date (p2: on other delivery days too). */
	public boolean isCustomerVisitedOrHasMovedInStop(Date p0, long p1, boolean p2) throws ServerArchipelException {
		java.sql.Date next = getNextDeliveryDate(p0, p1, -1, 0, false, false);
		return (next != null && next.toLocalDate().equals(toLocalDate(p0)))
				|| pdCustomerDeliveryScheme.existsDeliveryDayForMovedInRoute(p1, new java.sql.Date(p0.getTime()), p2);
	}

	/** Whether the customer's delivery scheme is active and delivers in the week of the date. */
	public static boolean isDeliverySchemeActive(CustomerDeliverySchemePerWeek p0, Date p1) {
		return p0 != null && p0.isActive()
				&& isWeekDeliveryWeek(ABSDateUtils.getYearNumberOfWeek(p1), ABSDateUtils.getWeekNumber(p1), p0.getFrequency(), p0.getOffsetWeek());
	}

	/** The first delivery date of customer p1 on or after date p0, by the delivery days of its active delivery schemes (the department p2 and type of merchandise p3 do not narrow them); null when it has none. */
	public java.sql.Date getNextDeliveryDate(Date p0, long p1, long p2, int p3, boolean p4, boolean p5) throws ServerArchipelException {
		return firstDeliveryDate(pdDeliveryScheme.getCustomerDeliveryDays(p1, -1), toLocalDate(p0), true);
	}

	/** As the other getNextDeliveryDate, in the delivery scheme p5 only when it is above 0. */
	public java.sql.Date getNextDeliveryDate(Date p0, long p1, long p2, int p3, boolean p4, long p5, boolean p6) throws ServerArchipelException {
		return firstDeliveryDate(pdDeliveryScheme.getCustomerDeliveryDays(p1, p5), toLocalDate(p0), true);
	}

	/** The first delivery date on or after date p5 of customer p2 in delivery scheme p0 (in any of its schemes when p0 is null). */
	public java.sql.Date getNextDeliveryDateAccordingToDeliveryScheme(DeliveryScheme p0, Plant p1, long p2, ProductListPerCustomer p3, Object p4, Date p5) throws ServerArchipelException {
		return firstDeliveryDate(pdDeliveryScheme.getCustomerDeliveryDays(p2, p0 == null ? -1 : p0.getID()), toLocalDate(p5), true);
	}

	/** The first delivery date on or after date p3 of customer p1 in delivery scheme p0; the delivery days are per customer, so department p4 gives the same date. */
	public java.sql.Date getNextDeliveryDateAccordingToDeliverySchemeAndDepartment(DeliveryScheme p0, long p1, Object p2, Date p3, long p4) throws ServerArchipelException {
		return firstDeliveryDate(pdDeliveryScheme.getCustomerDeliveryDays(p1, p0 == null ? -1 : p0.getID()), toLocalDate(p3), true);
	}

	/**
	 * The first date from today on that is a delivery day of the cart's customer in one of the
	 * delivery schemes of the exchange cart schedules p0; null when there is none.
	 */
	public java.sql.Date getNextDeliveryDateForExchangeCart(List<ExchangeCartSchedule> p0) throws ServerArchipelException {
		List<CustomerDeliverySchemePerWeek> schemes = new ArrayList<>();
		for (ExchangeCartSchedule schedule : p0) {
			if (schedule.getExchangeCart() != null && schedule.getDeliveryScheme() != null) {
				long customerID = pdExchangeCartSchedule.getCustomerID(schedule.getExchangeCart().getID());
				schemes.addAll(pdDeliveryScheme.getCustomerDeliveryDays(customerID, schedule.getDeliveryScheme().getID()));
			}
		}
		return firstDeliveryDate(schemes, LocalDate.now(), true);
	}

	/** As the other getNextRouteStopForCustomer, on a route of any plant. */
	public RouteStop getNextRouteStopForCustomer(Date p0, long p1, int p2, int p3, boolean p4, long p5) throws ServerArchipelException {
		return getNextRouteStopForCustomer(p0, p1, p2, p3, p4, p5, -1L);
	}

	/**
	 * The route stop of customer p1 on its first delivery date from p0 on (back in time with p4
	 * false) that has one, for delivery point p5 (see {@link #routeStopOn}) on a route of plant p6
	 * (-1 any); the department p2 and the kind of delivery p3 do not narrow the customer's stops.
	 */
	public RouteStop getNextRouteStopForCustomer(Date p0, long p1, long p2, int p3, boolean p4, long p5, long p6) throws ServerArchipelException {
		List<CustomerDeliverySchemePerWeek> schemes = pdDeliveryScheme.getCustomerDeliveryDays(p1, -1);
		java.sql.Date d = firstDeliveryDate(schemes, toLocalDate(p0), p4);
		for (int i = 0; d != null && i < MAX_WEEKS * 7; i++) {
			RouteStop rs = routeStopOn(d, p1, p5, p6, 0);
			if (rs != null) {
				return rs;
			}
			d = firstDeliveryDate(schemes, d.toLocalDate().plusDays(p4 ? 1 : -1), p4);
		}
		return null;
	}

	/** The last delivery (billing) date of the customer before the date, or null. */
	public java.sql.Date getPreviousBillingDate(long p0, LocalDate p1) throws ServerArchipelException {
		return firstDeliveryDate(pdDeliveryScheme.getCustomerDeliveryDays(p0, -1), p1.minusDays(1), false);
	}

	/** The route stop of customer p1 on the weekday of date p0 for delivery point p2, on a route of plant p3 (null any), of stop type p4 (0 any). */
	public RouteStop getRouteStopForCustomer(Date p0, long p1, long p2, Plant p3, int p4) throws ServerArchipelException {
		return routeStopOn(p0, p1, p2, p3 == null ? -1 : p3.getID(), p4);
	}

	/**
	 * The first stop of the customer in its active delivery schemes on the weekday of the date, for
	 * the delivery point (-1 any, -2 only stops without one), on a route of the plant (-1 any), of
	 * the stop type (0 any, negative: all but that type).
	 */
	private RouteStop routeStopOn(Date date, long customerID, long deliveryPointID, long plantID, int stopType) throws ServerArchipelException {
		int day = ABSDateUtils.getABSDayOfWeek(date);
		for (DeliveryScheme ds : pdCustomerDeliveryScheme.getCustomerDeliverySchemeForDay(customerID, day, true)) {
			for (Object o : pdCustomerDeliveryScheme.loadRoutes(customerID, ds.getID(), day, stopType, true)) {
				RouteStop rs = (RouteStop) o;
				long dp = rs.getDeliveryPoint() == null ? -2 : rs.getDeliveryPoint().getID();
				boolean plantOK = plantID < 0 || rs.getRoute() == null || rs.getRoute().getPlant() == null || rs.getRoute().getPlant().getID() == plantID;
				if ((deliveryPointID == -1 || dp == deliveryPointID) && plantOK) {
					return rs;
				}
			}
		}
		return null;
	}

	/** Whether ISO week p1 of year p0 is a delivery week of a scheme delivering every p2 weeks, shifted by offset week p3. */
	public static boolean isWeekDeliveryWeek(int p0, int p1, int p2, int p3) {
		if (p2 <= 1) {
			return true;
		}
		// Weeks are counted from a fixed Monday so that a scheme of every n weeks keeps its rhythm
		// over the turn of the year.
		LocalDate monday = LocalDate.of(p0, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, p1).with(DayOfWeek.MONDAY);
		long weekIndex = Math.floorDiv(monday.toEpochDay() - LocalDate.of(1970, 1, 5).toEpochDay(), 7);
		return Math.floorMod(weekIndex - p3, p2) == 0;
	}
}
