package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the target usage per budget unit objects.
 */
public interface IPDTargetUsagePerBudgetUnit extends IPersistenceDelegate<TargetUsagePerBudgetUnit> {

	ArrayList<PersistentObjectDesc> getActiveProductsFromSDL(Date endDate, long customerID, long productID, long sizeID, long languageID) throws ServerArchipelException;
}
