package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * Fixed numbers of wearers a customer product line is rented for (table PLPCFIXEDWEARERS: per cost
 * center and changes per week the number of wearers from STARTDATE to ENDDATE).
 */
@Repository
public class PDPlpcFixedWearers implements IPDPlpcFixedWearers {

	/**
	 * Per week end date (the invoice end date when the list is empty) the fixed wearers then, as
	 * cost center report lines by cost center and changes per week.
	 */
	@Override
	public ArrayList getFixedWearerstoInvoicePerCostCenter(long plpcID, ArrayList endWeekends, Date endDate) throws ServerArchipelException {
		ArrayList<CostCenterReport> lines = new ArrayList<>();
		// With no week end dates only the invoice end date is used. List.of rejects null, so
		// endDate must then be set; other elements must be java.util.Date.
		ArrayList<Object> dates = endWeekends == null || endWeekends.isEmpty() ? new ArrayList<>(java.util.List.of(endDate)) : endWeekends;
		for (Object d : dates) {
			java.sql.Date day = new java.sql.Date(((Date) d).getTime());
			// A null STARTDATE or ENDDATE leaves that side open, and both ends are inclusive. Each
			// date gives its own lines, so a row spanning three week ends counts three times.
			for (Object[] r : SqlRows.rows("select COSTCENTER_ID, CHANGESPERWEEK, sum(QUANTITY) from PLPCFIXEDWEARERS where PRODUCTLISTPERCUSTOMER_ID = ?"
					+ " and (STARTDATE is null or STARTDATE <= ?) and (ENDDATE is null or ENDDATE >= ?) group by COSTCENTER_ID, CHANGESPERWEEK order by 1, 2", plpcID, day, day)) {
				CostCenterReport line = new CostCenterReport();
				line.setCostCenter(new CostCenter(SqlRows.toLong(r[0])));
				line.setChangesPerWeek(Integer.valueOf((int) SqlRows.toLong(r[1])));
				line.setQuantity((int) SqlRows.toLong(r[2]));
				// Year and week come from the same day, so the pair names one week.
				line.setYear(ABSDateUtils.getYearNumberOfWeek(day));
				line.setWeek(ABSDateUtils.getWeekNumber(day));
				line.setDummyDate(new java.sql.Timestamp(day.getTime()));
				lines.add(line);
			}
		}
		return lines;
	}
}
