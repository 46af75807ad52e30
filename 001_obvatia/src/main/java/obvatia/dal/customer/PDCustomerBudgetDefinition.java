package obvatia.dal.customer;

import java.util.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The budget definitions of customers per budget unit and time span (table CUSTOMERBUDGETDEFINITION).
 */
@Repository
public class PDCustomerBudgetDefinition extends MappedPD<CustomerBudgetDefinition> implements IPDCustomerBudgetDefinition {

	public PDCustomerBudgetDefinition() {
		super(CustomerBudgetDefinition.class);
	}

	/** Whether a definition meets the criteria. */
	@Override
	public boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException {
		return !getCollection(sc).isEmpty();
	}

	/** Whether a definition of the customer overlaps the time span. */
	@Override
	public boolean existsCustomerBudgetDefForCust(long customerID, Date startDate, Date endDate) throws ServerArchipelException {
		// Overlap test with open ends: a null end date matches every later start, and a null
		// ENDDATE never expires. A span starting before an open-ended definition's start and
		// ending after it counts as overlapping.
		return queryLong("select count(*) from CUSTOMERBUDGETDEFINITION where CUSTOMER_ID = ? and (? is null or STARTDATE <= ?) and (ENDDATE is null or ENDDATE >= ?)",
				customerID, endDate, endDate, startDate) > 0;
	}

	/** Whether the customer has a definition of the budget unit active on the date. */
	@Override
	public boolean existsCustomerBudgetDefinition(long customerID, long budgetUnitID, Date date) throws ServerArchipelException {
		// Both ends are inclusive, so a definition starting or ending on the date counts as
		// active.
		return queryLong("select count(*) from CUSTOMERBUDGETDEFINITION where CUSTOMER_ID = ? and BUDGETUNIT_ID = ? and STARTDATE <= ? "
				+ "and (ENDDATE is null or ENDDATE >= ?)", customerID, budgetUnitID, date, date) > 0;
	}
}
