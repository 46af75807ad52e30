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

	/**
	 * Takes java.util.Date, while the target methods below take milliseconds as a long.
	 */
	ArrayList<PersistentObjectDesc> getActiveProductsFromSDL(Date endDate, long customerID, long productID, long sizeID, long languageID) throws ServerArchipelException;

	/** The targets of the customer (and budget unit, when positive) valid on the start date (milliseconds). */
	ArrayList<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitForCustomer(long startDate, long customerId, long budgetUnitID) throws ServerArchipelException;

	/**
	 * Makes the usage targets of the customer's budget units from the actual usage, adjusted by the
	 * percentage, for the periods (periodType) or months between the start and end year/month.
	 */
	void generateUsageTargets(long customerId, long budgetUnitID, long targetUsageDate, int adjustmentPercentage, int periodType, int startYear,
			int endYear, int startMonth, int endMonth, long sysUserID, long absLogProcessJobId) throws ServerArchipelException;
}
