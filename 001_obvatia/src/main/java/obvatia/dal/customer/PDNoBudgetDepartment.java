package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.NoBudgetDepartment;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Departments kept out of a customer's budget control (table NOBUDGETDEPARTMENT: CUSTOMER_ID,
 * DEPARTMENT_ID, YEAR_).
 */
@Repository
public class PDNoBudgetDepartment extends MappedPD<NoBudgetDepartment> implements IPDNoBudgetDepartment {

	public PDNoBudgetDepartment() {
		super(NoBudgetDepartment.class);
	}

	/** The rows the criteria (on CUSTOMER_ID, DEPARTMENT_ID, YEAR_) select. */
	@Override
	public ArrayList<NoBudgetDepartment> getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria sc) throws ServerArchipelException {
		// Returns only rows of NOBUDGETDEPARTMENT, chosen by the criteria through the mapped
		// getCollection.
		return getCollection(sc);
	}
}
