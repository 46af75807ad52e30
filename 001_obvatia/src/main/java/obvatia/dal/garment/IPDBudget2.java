/*
 * Extends the generic Budget2 delegate with a filtered read and a bulk update.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.Budget2;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for Budget2 rows.
 */
public interface IPDBudget2 extends IPersistenceDelegate<Budget2> {

	/**
	 * The filter takes year, customer, month, web user and budget unit, plus per-department and
	 * per-period flags.
	 */
	ArrayList<Budget2> getAllBudgetsPerYearCustomers(int year, long customerID, int month, long webUserID, long budgetUnitID, boolean perDepartment, boolean perPeriod) throws ServerArchipelException;
	/**
	 * Takes a raw ArrayList, so the element type is not checked at compile time.
	 */
	void updateBudget2(ArrayList lines) throws ServerArchipelException;

}
