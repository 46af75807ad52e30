package obvatia.dal.billing;

import java.util.ArrayList;

import obvatia.bl.billing.SpecialCharge;
import obvatia.exceptions.ServerArchipelException;

/**
 * Special charges per customer and weighing category (WCPCSPECIALCHARGE).
 */
public interface IPDWCPCSpecialCharge {

	/** The special charges that the customer pays for the weighing category. */
	ArrayList<SpecialCharge> loadSpecialChargesPerCsutomerWeghingCategory(long weighingCategoryID, long customerID) throws ServerArchipelException;
}
