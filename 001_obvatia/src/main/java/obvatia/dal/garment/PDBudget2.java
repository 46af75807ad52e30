package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.Budget2;
import obvatia.exceptions.ServerArchipelException;

/**
 * The customers' garment budgets (BUDGET2) per budget unit, department, year and month.
 */
@Repository
public class PDBudget2 extends MappedPD<Budget2> implements IPDBudget2 {

	public PDBudget2() {
		super(Budget2.class);
	}

	/**
	 * The customer's budgets of the year: of the budget unit (-1 all), per department or for the
	 * whole customer, and for the month (per period) or the whole year.
	 */
	@Override
	public ArrayList<Budget2> getAllBudgetsPerYearCustomers(int year, long customerID, int month, long webUserID, long budgetUnitID,
			boolean perDepartment, boolean perPeriod) throws ServerArchipelException {
		// The budget unit id is bound twice so that -1 drops the unit filter. Whole-year rows have
		// a null or 0 month, matched by binding 0 when not per period.
		return query(getSelect() + " where YEAR_ = ? and CUSTOMER_ID = ? and NVL(MONTH_, 0) = ? and (? = -1 or BUDGETUNIT_ID = ?) and DEPARTMENT_ID is "
				+ (perDepartment ? "not null" : "null") + " order by BUDGETUNIT_ID, DEPARTMENT_ID", year, customerID, perPeriod ? month : 0,
				budgetUnitID, budgetUnitID);
	}

	/** Stores the budget lines, creating those without an id. */
	@Override
	public void updateBudget2(ArrayList lines) throws ServerArchipelException {
		for (Object o : lines) {
			Budget2 b = (Budget2) o;
			// A positive id marks a stored row. Lines with 0 or a negative id are created.
			if (b.getID() > 0) {
				storeInfo(b);
			} else {
				create(b);
			}
		}
	}
}
