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

	/**
	 * The time of day is dropped, and the day is taken in the default time zone.
	 */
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
		// At most 420 days are checked. The start date is checked first, and d is stepped only
		// after each pass.
		for (int i = 0; i < MAX_WEEKS * 7; i++, d = forward ? d.plusDays(1) : d.minusDays(1)) {
			// ISO numbering Monday 1 to Sunday 7; hasDay compares it with Day.getDayNumber, so day
			// numbers must use the same scale.
			int weekday = d.getDayOfWeek().getValue();
			// Week and year are both week-based. 2021-01-01 falls in week 53 of 2020, not in week
			// 1 of 2021.
			int week = d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
			int year = d.get(IsoFields.WEEK_BASED_YEAR);
			// Any matching scheme ends the search; only the date is returned, so the order of the
			// schemes does not matter.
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

	/** Whether the customer is delivered on the date by its delivery schemes or by a stop moved into a route on that date (otherDeliveryDays: on other delivery days too). */
	public boolean isCustomerVisitedOrHasMovedInStop(Date date, long customerID, boolean otherDeliveryDays) throws ServerArchipelException {
		java.sql.Date next = getNextDeliveryDate(date, customerID, -1, 0, false, false);
		// The dates are compared as LocalDate, so the time of day is ignored. The moved-in stop
		// query runs only when the scheme date does not match.
		return (next != null && next.toLocalDate().equals(toLocalDate(date)))
				|| pdCustomerDeliveryScheme.existsDeliveryDayForMovedInRoute(customerID, new java.sql.Date(date.getTime()), otherDeliveryDays);
	}

	/** Whether the customer's delivery scheme is active and delivers in the week of the date. */
	public static boolean isDeliverySchemeActive(CustomerDeliverySchemePerWeek deliveryScheme, Date date) {
		// A null scheme gives false.
		return deliveryScheme != null && deliveryScheme.isActive()
				&& isWeekDeliveryWeek(ABSDateUtils.getYearNumberOfWeek(date), ABSDateUtils.getWeekNumber(date), deliveryScheme.getFrequency(), deliveryScheme.getOffsetWeek());
	}

	/** The first delivery date of the customer on or after the date, by the delivery days of its active delivery schemes (the department and type of merchandise do not narrow them); null when it has none. */
	public java.sql.Date getNextDeliveryDate(Date date, long customerID, long departmentID, int typeOfMerchandise, boolean p4, boolean p5) throws ServerArchipelException {
		// -1 takes all delivery schemes of the customer.
		return firstDeliveryDate(pdDeliveryScheme.getCustomerDeliveryDays(customerID, -1), toLocalDate(date), true);
	}

	/** As the other getNextDeliveryDate, in the delivery scheme deliverySchemeID only when it is above 0. */
	public java.sql.Date getNextDeliveryDate(Date date, long customerID, long departmentID, int typeOfMerchandise, boolean p4, long deliverySchemeID, boolean p6) throws ServerArchipelException {
		return firstDeliveryDate(pdDeliveryScheme.getCustomerDeliveryDays(customerID, deliverySchemeID), toLocalDate(date), true);
	}

	/** The first delivery date on or after the date of the customer in the delivery scheme (in any of its schemes when deliveryScheme is null). */
	public java.sql.Date getNextDeliveryDateAccordingToDeliveryScheme(DeliveryScheme deliveryScheme, Plant plant, long customerID, ProductListPerCustomer productListPerCustomer, Object typeOfMerchandise, Date date) throws ServerArchipelException {
		return firstDeliveryDate(pdDeliveryScheme.getCustomerDeliveryDays(customerID, deliveryScheme == null ? -1 : deliveryScheme.getID()), toLocalDate(date), true);
	}

	/** The first delivery date on or after the date of the customer in the delivery scheme; the delivery days are per customer, so the department gives the same date. */
	public java.sql.Date getNextDeliveryDateAccordingToDeliverySchemeAndDepartment(DeliveryScheme deliveryScheme, long customerID, Object typeOfMerchandise, Date date, long departmentID) throws ServerArchipelException {
		return firstDeliveryDate(pdDeliveryScheme.getCustomerDeliveryDays(customerID, deliveryScheme == null ? -1 : deliveryScheme.getID()), toLocalDate(date), true);
	}

	/**
	 * The first date from today on that is a delivery day of the cart's customer in one of the
	 * delivery schemes of the exchange cart schedules; null when there is none.
	 */
	public java.sql.Date getNextDeliveryDateForExchangeCart(List<ExchangeCartSchedule> exchangeCartSchedules) throws ServerArchipelException {
		List<CustomerDeliverySchemePerWeek> schemes = new ArrayList<>();
		for (ExchangeCartSchedule schedule : exchangeCartSchedules) {
			// Schedules without a cart or a scheme are skipped. With none left, the scheme list is
			// empty and the result is null.
			if (schedule.getExchangeCart() != null && schedule.getDeliveryScheme() != null) {
				long customerID = pdExchangeCartSchedule.getCustomerID(schedule.getExchangeCart().getID());
				schemes.addAll(pdDeliveryScheme.getCustomerDeliveryDays(customerID, schedule.getDeliveryScheme().getID()));
			}
		}
		// Today is taken from the system clock in the default time zone.
		return firstDeliveryDate(schemes, LocalDate.now(), true);
	}

	/** As the other getNextRouteStopForCustomer, on a route of any plant. */
	public RouteStop getNextRouteStopForCustomer(Date date, long customerID, int departmentID, int deliveryType, boolean forward, long deliveryPointID) throws ServerArchipelException {
		return getNextRouteStopForCustomer(date, customerID, departmentID, deliveryType, forward, deliveryPointID, -1L);
	}

	/**
	 * The route stop of the customer on its first delivery date from the date on (back in time when
	 * not forward) that has one, for the delivery point (see {@link #routeStopOn}) on a route of plant
	 * plantID (-1 any); the department and the kind of delivery do not narrow the customer's stops.
	 */
	public RouteStop getNextRouteStopForCustomer(Date date, long customerID, long departmentID, int deliveryType, boolean forward, long deliveryPointID, long plantID) throws ServerArchipelException {
		List<CustomerDeliverySchemePerWeek> schemes = pdDeliveryScheme.getCustomerDeliveryDays(customerID, -1);
		java.sql.Date d = firstDeliveryDate(schemes, toLocalDate(date), forward);
		// Each step tries the next delivery date; the loop gives up after MAX_WEEKS * 7 dates or
		// when no date is left.
		for (int i = 0; d != null && i < MAX_WEEKS * 7; i++) {
			RouteStop rs = routeStopOn(d, customerID, deliveryPointID, plantID, 0);
			if (rs != null) {
				return rs;
			}
			// Stepping one day past d keeps the same date from being found again.
			d = firstDeliveryDate(schemes, d.toLocalDate().plusDays(forward ? 1 : -1), forward);
		}
		return null;
	}

	/** The last delivery (billing) date of the customer before the date, or null. */
	public java.sql.Date getPreviousBillingDate(long customerID, LocalDate date) throws ServerArchipelException {
		// The date must not be null, because minusDays runs before firstDeliveryDate checks for
		// null. The day before is the start, so the date itself is left out.
		return firstDeliveryDate(pdDeliveryScheme.getCustomerDeliveryDays(customerID, -1), date.minusDays(1), false);
	}

	/** The route stop of the customer on the weekday of the date for the delivery point, on a route of the plant (null any), of stop type stopType (0 any). */
	public RouteStop getRouteStopForCustomer(Date date, long customerID, long deliveryPointID, Plant plant, int stopType) throws ServerArchipelException {
		return routeStopOn(date, customerID, deliveryPointID, plant == null ? -1 : plant.getID(), stopType);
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
				// -2 marks a stop without a delivery point, so asking for -2 matches only such
				// stops.
				long dp = rs.getDeliveryPoint() == null ? -2 : rs.getDeliveryPoint().getID();
				// A stop without a route or plant passes any plant filter.
				boolean plantOK = plantID < 0 || rs.getRoute() == null || rs.getRoute().getPlant() == null || rs.getRoute().getPlant().getID() == plantID;
				if ((deliveryPointID == -1 || dp == deliveryPointID) && plantOK) {
					return rs;
				}
			}
		}
		return null;
	}

	/** Whether the ISO week of the year is a delivery week of a scheme delivering every frequency weeks, shifted by the offset week. */
	public static boolean isWeekDeliveryWeek(int year, int week, int frequency, int offsetWeek) {
		// This also keeps a zero or negative frequency away from floorMod, which would throw on 0.
		if (frequency <= 1) {
			return true;
		}
		// Weeks are counted from a fixed Monday so that a scheme of every n weeks keeps its rhythm
		// over the turn of the year.
		LocalDate monday = LocalDate.of(year, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week).with(DayOfWeek.MONDAY);
		// 1970-01-05 is a Monday, so this counts Mondays since then. 2020-12-28 (epoch day 18624)
		// gives (18624 - 4) / 7 = 2660, and 2021-01-04 gives 2661. With frequency 2 and offset 0,
		// week 53 delivers and week 1 does not, although both numbers are odd.
		long weekIndex = Math.floorDiv(monday.toEpochDay() - LocalDate.of(1970, 1, 5).toEpochDay(), 7);
		// floorMod stays in 0 to frequency - 1 even for a negative offset or for weeks before
		// 1970.
		return Math.floorMod(weekIndex - offsetWeek, frequency) == 0;
	}
}
