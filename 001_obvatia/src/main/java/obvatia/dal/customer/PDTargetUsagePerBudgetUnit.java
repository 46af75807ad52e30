package obvatia.dal.customer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.bl.product.Product;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * Usage targets of a customer's budget units (table TARGETUSAGEPERBUDGETUNIT: per department,
 * product, size and finishing method the TARGETQUANTITY per month from STARTDATE on).
 */
@Repository
public class PDTargetUsagePerBudgetUnit extends MappedPD<TargetUsagePerBudgetUnit> implements IPDTargetUsagePerBudgetUnit {

	public PDTargetUsagePerBudgetUnit() {
		super(TargetUsagePerBudgetUnit.class, "TARGETUSAGEPERBUDGETUNIT", "budgetUnit=CUSTOMERBUDGETUNIT_ID");
	}

	/** The products (filtered to the product and size when above 0) of the customer's standard delivery lines active at the date. */
	@Override
	public ArrayList<PersistentObjectDesc> getActiveProductsFromSDL(Date endDate, long customerID, long productID, long sizeID, long languageID)
			throws ServerArchipelException {
		ArrayList<PersistentObjectDesc> products = new ArrayList<>();
		// A productID or sizeID of 0 or less drops that filter. Each is bound twice because its
		// placeholder appears twice. A line is active when DATEACTIVE is on or before endDate and
		// DATEINACTIVE is after it.
		for (long id : SqlRows.ids("select distinct C.PRODUCT_ID from STANDARDDELIVERYLINE L join PRODUCTLISTPERCUSTOMER C on C.PRODUCTLISTPERCUSTOMER_ID = L.PRODUCTLISTPERCUSTOMER_ID"
				+ " where C.CUSTOMER_ID = ? and (? <= 0 or C.PRODUCT_ID = ?) and (? <= 0 or C.SIZEDEFINITION_ID = ?) and (L.DATEACTIVE is null or L.DATEACTIVE <= ?)"
				+ " and (L.DATEINACTIVE is null or L.DATEINACTIVE > ?) order by 1", customerID, productID, productID, sizeID, sizeID, sqlDate(endDate), sqlDate(endDate))) {
			products.add(new Product(id));
		}
		return products;
	}

	/**
	 * A null date stays null in the bind.
	 */
	private static java.sql.Date sqlDate(Date d) {
		return d == null ? null : new java.sql.Date(d.getTime());
	}

	/** The targets of the customer's budget unit starting on the date (a long date). */
	@Override
	public ArrayList<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitForCustomer(long startDate, long customerId, long budgetUnitID) throws ServerArchipelException {
		return query(getSelect() + " where CUSTOMER_ID = ? and CUSTOMERBUDGETUNIT_ID = ? and STARTDATE = ? order by TARGETUSAGEPERBUDGETUNIT_ID", customerId, budgetUnitID,
				ABSDateUtils.fromLongToDate(startDate));
	}

	/**
	 * Makes the budget unit's targets from the target date on out of the customer's actual usage:
	 * the delivered quantities per department, product, size and finishing method from the first
	 * day of the start month to the last day of the end month, averaged per month and raised by
	 * the adjustment percentage. Targets of the budget unit from the same date are replaced. Commits
	 * when done.
	 */
	@Override
	public void generateUsageTargets(long customerId, long budgetUnitID, long targetUsageDate, int adjustmentPercentage, int periodType, int startYear, int endYear,
			int startMonth, int endMonth, long sysUserID, long absLogProcessJobId) throws ServerArchipelException {
		// Inclusive lower bound: the first day of the start month.
		java.sql.Date start = java.sql.Date.valueOf(String.format("%04d-%02d-01", startYear, startMonth));
		// Exclusive upper bound: the first day of the month after the end month. plusMonths
		// carries December into January of the next year.
		java.sql.Date end = java.sql.Date.valueOf(java.time.LocalDate.of(endYear, endMonth, 1).plusMonths(1));
		// Months are counted inclusively. For example, month 11 of one year to month 2 of the next
		// gives 12 + 2 - 11 + 1 = 4. The floor of 1 keeps the divisor positive when the end lies
		// before the start.
		int months = Math.max(1, (endYear - startYear) * 12 + endMonth - startMonth + 1);
		java.sql.Date target = ABSDateUtils.fromLongToDate(targetUsageDate);
		// Deleting first makes a rerun for the same target date replace the targets instead of
		// adding duplicates.
		execute("delete from TARGETUSAGEPERBUDGETUNIT where CUSTOMER_ID = ? and CUSTOMERBUDGETUNIT_ID = ? and STARTDATE = ?", customerId, budgetUnitID, target);
		for (Object[] r : SqlRows.rows("select N.DEPARTMENT_ID, L.PRODUCT_ID, L.SIZEDEFINITION_ID, L.FINISHINGMETHOD_ID, sum(L.DELIVEREDAMOUNT) from PACKINGNOTE N"
				+ " join PACKINGNOTELINE L on L.PACKINGNOTE_ID = N.PACKINGNOTE_ID where N.CUSTOMER_ID = ? and N.DELIVERYDATE >= ? and N.DELIVERYDATE < ?"
				+ " group by N.DEPARTMENT_ID, L.PRODUCT_ID, L.SIZEDEFINITION_ID, L.FINISHINGMETHOD_ID", customerId, start, end)) {
			// Computed in double, so nothing is cut off before rounding. For example, 1200
			// delivered over 4 months at 10% gives 1200 / 4 * 110 / 100 = 330. A negative
			// percentage lowers the target.
			double qty = ((Number) r[4]).doubleValue() / months * (100 + adjustmentPercentage) / 100;
			execute("insert into TARGETUSAGEPERBUDGETUNIT (TARGETUSAGEPERBUDGETUNIT_ID, CUSTOMER_ID, CUSTOMERBUDGETUNIT_ID, DEPARTMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
					+ " FINISHINGMETHOD_ID, STARTDATE, PERIODTYPE, TARGETQUANTITY, SYSTEMUSER_ID, TIMESTAMP) values (TARGETUSAGEPERBUDGETUNIT_SEQ.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					customerId, budgetUnitID, r[0], r[1], r[2], r[3], target, periodType, Math.round(qty), sysUserID, new Timestamp(System.currentTimeMillis()));
		}
		// a logged generation job: its work is kept when it ends, as the caller's transaction does not commit
		obvatia.dal.Transaction.commit();
	}
}
