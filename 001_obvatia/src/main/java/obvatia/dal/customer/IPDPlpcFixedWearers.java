package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the plpc fixed wearers objects.
 */
public interface IPDPlpcFixedWearers {

	/**
	 * endWeekends is a raw ArrayList, so the compiler does not check its element type.
	 */
	ArrayList getFixedWearerstoInvoicePerCostCenter(long plpcID, ArrayList endWeekends, Date endDate) throws ServerArchipelException;
}
