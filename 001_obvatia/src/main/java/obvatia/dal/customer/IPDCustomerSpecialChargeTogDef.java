package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer special charge tog def.
 */
public interface IPDCustomerSpecialChargeTogDef {

	ArrayList loadAll(long p0, long p1) throws ServerArchipelException;
}
