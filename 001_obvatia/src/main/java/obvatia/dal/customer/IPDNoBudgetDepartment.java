package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.NoBudgetDepartment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * I p d no budget department.
 */
public interface IPDNoBudgetDepartment extends IPersistenceDelegate<NoBudgetDepartment> {

	ArrayList<NoBudgetDepartment> getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria p0) throws ServerArchipelException;
}
