package obvatia.bl.customer;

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

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/billing/SettlementAndSoilCountProcessing.java:3545
	public boolean isCustomerVisitedOrHasMovedInStop(Date p0, long p1, boolean p2) {
		return false;
	}

	/** Whether the customer's delivery scheme is active and delivers in the week of the date. */
	public static boolean isDeliverySchemeActive(CustomerDeliverySchemePerWeek p0, Date p1) {
		return p0 != null && p0.isActive()
				&& isWeekDeliveryWeek(ABSDateUtils.getYearNumberOfWeek(p1), ABSDateUtils.getWeekNumber(p1), p0.getFrequency(), p0.getOffsetWeek());
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/scan/ScanProcedures.java:7928 001_obvatia/src/main/java/obvatia/bl/billing/RouteOrderTransactionProcessing.java:2070 001_obvatia/src/main/java/obvatia/bl/webservices/ra/RAMobileInvoicing.java:1184
	public java.sql.Date getNextDeliveryDate(Date p0, long p1, long p2, int p3, boolean p4, boolean p5) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/billing/SettlementAndSoilCountProcessing.java:3726 001_obvatia/src/main/java/obvatia/bl/billing/SettlementAndSoilCountProcessing.java:3762
	public Date getNextDeliveryDate(Date p0, long p1, long p2, String p3, boolean p4, long p5, boolean p6) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/billing/SettlementAndSoilCountProcessing.java:3895 001_obvatia/src/main/java/obvatia/bl/billing/SettlementAndSoilCountProcessing.java:3905
	public java.sql.Date getNextDeliveryDateAccordingToDeliveryScheme(DeliveryScheme p0, Plant p1, long p2, ProductListPerCustomer p3, Object p4, Date p5) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/billing/SettlementAndSoilCountProcessing.java:3897 001_obvatia/src/main/java/obvatia/bl/billing/SettlementAndSoilCountProcessing.java:3907
	public java.sql.Date getNextDeliveryDateAccordingToDeliverySchemeAndDepartment(DeliveryScheme p0, long p1, Object p2, Date p3, long p4) {
		return null;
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

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineSpecialCharge.java:359
	public java.sql.Date getPreviousBillingDate(long p0, LocalDate p1) {
		return null;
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
