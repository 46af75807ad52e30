package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d plpc fixed wearers.
 */
public interface IPDPlpcFixedWearers {

	ArrayList getFixedWearerstoInvoicePerCostCenter(long p0, ArrayList p1, Date p2) throws ServerArchipelException;
}
