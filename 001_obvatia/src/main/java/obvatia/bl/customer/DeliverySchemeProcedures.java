package obvatia.bl.customer;

import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.util.ABSDateUtils;
import java.time.temporal.IsoFields;
import java.time.DayOfWeek;
import org.springframework.stereotype.Service;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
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

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/billing/SettlementAndSoilCountProcessing.java:3545
	public boolean isCustomerVisitedOrHasMovedInStop(Date p0, long p1, boolean p2) {
		return false;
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

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/delivery/ExchangeCartsProcessing.java:227
	public java.sql.Date getNextDeliveryDateForExchangeCart(List<ExchangeCartSchedule> p0) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/scan/ImportShuttleProcessServer.java:2342 001_obvatia/src/main/java/obvatia/bl/scan/ImportShuttleProcessServer.java:2353
	public void getNextRouteStopForCustomer(Date p0, long p1, int p2, int p3, boolean p4, long p5) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/garment/ReplacementRenewalProcedure.java:3431 001_obvatia/src/main/java/obvatia/dal/garment/ReplacementRenewalProcedure.java:3438
	public RouteStop getNextRouteStopForCustomer(Timestamp p0, long p1, long p2, int p3, boolean p4, long p5, long p6) {
		return null;
	}

	/** The last delivery (billing) date of the customer before the date, or null. */
	public java.sql.Date getPreviousBillingDate(long p0, LocalDate p1) throws ServerArchipelException {
		return firstDeliveryDate(pdDeliveryScheme.getCustomerDeliveryDays(p0, -1), p1.minusDays(1), false);
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/scan/ScanProcedures.java:7929 001_obvatia/src/main/java/obvatia/bl/billing/SettlementAndSoilCountProcessing.java:3157
	public RouteStop getRouteStopForCustomer(Date p0, long p1, long p2, Plant p3, int p4) {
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
