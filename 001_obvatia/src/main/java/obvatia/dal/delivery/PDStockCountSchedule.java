package obvatia.dal.delivery;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.customer.Day;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Stock count schedules (STOCKCOUNTSCHEDULE): the days of the week (DAYNUMBER) a customer's stock is counted.
 */
@Repository
public class PDStockCountSchedule implements IPDStockCountSchedule {

	/** The customer's stock count days, in week order. */
	@Override
	public List<Day> getAllStockCountDaysForCustomer(long customerID) throws ServerArchipelException {
		List<Day> days = new ArrayList<>();
		// Distinct keeps a day listed twice to one entry. The DAYNUMBER serves as both the Day's
		// id and its day number.
		for (long n : MappedPD.queryIDs("select distinct DAYNUMBER from STOCKCOUNTSCHEDULE where CUSTOMER_ID = ? order by DAYNUMBER", customerID)) {
			Day day = new Day(n);
			// Day numbers are narrowed to a byte, so only values from -128 to 127 survive the
			// cast.
			day.setDayNumber((byte) n);
			days.add(day);
		}
		return days;
	}
}
