package obvatia.bl.delivery;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;
import obvatia.dal.garment.MappedPD;
import obvatia.util.ABSDateUtils;
import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: process chipping rate.
 */
@Service
public class ProcessChippingRate extends GenericService {

	/** The lines delivered in the week (from, to) by business units of the plant. */
	private static final String DELIVERED_LINES = " from PACKINGNOTELINE PNL join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID"
			+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = PN.PROCESSBUSINESSUNIT_ID where PN.DELIVERYDATE >= ? and PN.DELIVERYDATE < ? and BU.PLANT_ID = ?";
	/** One rate a business unit, product, size ({SIZE}: -1 for all) and finishing method: out-scans read over delivered. */
	private static final String INSERT_RATES = "insert into CHIPPINGRATE (CHIPPINGRATE_ID, BUSINESSUNIT_ID, RATEYEAR, RATEWEEK, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CHIPPINGRATE)"
			+ " select CHIPPINGRATE_SEQ.nextval, BUID, ?, ?, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RATE from (select PN.PROCESSBUSINESSUNIT_ID BUID,"
			+ " PNL.PRODUCT_ID, {SIZE} SIZEDEFINITION_ID, PNL.FINISHINGMETHOD_ID, LEAST(100, ROUND(100 * (select count(*) from SCAN SC"
			+ " where SC.BUSINESSUNIT_ID = PN.PROCESSBUSINESSUNIT_ID and SC.PRODUCT_ID = PNL.PRODUCT_ID{SIZECOND} and SC.TRANSACTIONTYPE_ID = 22"
			+ " and SC.SCANTIMESTAMP >= ? and SC.SCANTIMESTAMP < ?) / sum(PNL.DELIVEREDAMOUNT))) RATE" + DELIVERED_LINES
			+ " group by PN.PROCESSBUSINESSUNIT_ID, PNL.PRODUCT_ID, {SIZE}, PNL.FINISHINGMETHOD_ID having sum(PNL.DELIVEREDAMOUNT) > 0)";

	public double calculateChippingPercentage(PlantProcess plantProcess, int formula) throws ServerArchipelException {
		// The chipping rate of last week per business unit and article of the plant: the share of the
		// delivered quantity whose chip was read at out-scan (at most 100). Formula 1 rates each
		// size, formula 2 (deviating) all sizes of a product together. Returns the plant's rate.
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1);
		Date from = Date.valueOf(monday);
		// The next Monday at 00:00 is excluded, matching the >= and < bounds of the queries.
		Timestamp to = Timestamp.valueOf(monday.plusDays(7).atStartOfDay());
		int year = ABSDateUtils.getYearNumberOfWeek(from);
		int week = ABSDateUtils.getWeekNumber(from);
		long plantID = plantProcess.getPlant().getID();
		// Only formula 2 gives the all-sizes rate with size -1 and no size condition; any other
		// value rates each size.
		String size = formula == 2 ? "-1" : "PNL.SIZEDEFINITION_ID";
		// The week's rates of the plant are removed first, so running the job again replaces them
		// instead of adding duplicates.
		MappedPD.execute("delete from CHIPPINGRATE where RATEYEAR = ? and RATEWEEK = ? and BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)",
				year, week, plantID);
		// The arguments follow the placeholders: year and week in the select list, the scan range
		// in the subquery, then the delivery range and plant. Groups with nothing delivered are
		// left out, so there is no division by zero.
		MappedPD.execute(INSERT_RATES.replace("{SIZE}", size).replace("{SIZECOND}", formula == 2 ? "" : " and SC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID"),
				year, week, from, to, from, to, plantID);
		double delivered = MappedPD.queryDouble("select NVL(sum(PNL.DELIVEREDAMOUNT), 0)" + DELIVERED_LINES, from, to, plantID);
		double read = MappedPD.queryDouble("select count(*) from SCAN SC join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = SC.BUSINESSUNIT_ID"
				+ " where SC.TRANSACTIONTYPE_ID = 22 and SC.SCANTIMESTAMP >= ? and SC.SCANTIMESTAMP < ? and BU.PLANT_ID = ?", from, to, plantID);
		// Nothing delivered counts as 100; otherwise the rate is capped at 100, so 45 reads on 50
		// delivered gives 90.
		return delivered <= 0 ? 100d : Math.min(100d, 100d * read / delivered);
	}

}
