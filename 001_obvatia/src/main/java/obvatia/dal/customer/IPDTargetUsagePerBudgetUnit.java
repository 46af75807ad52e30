package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * I p d target usage per budget unit.
 */
public interface IPDTargetUsagePerBudgetUnit extends IPersistenceDelegate<TargetUsagePerBudgetUnit> {

	ArrayList<PersistentObjectDesc> getActiveProductsFromSDL(Date p0, long p1, long p2, long p3, long p4) throws ServerArchipelException;
}
