package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the product conversion c p l objects.
 */
public interface IPDProductConversionCPL {

	ArrayList getPhaseOutCPLForDIP(long plpdpID) throws ServerArchipelException;

	long getPhaseOutConversionProduct(long p0, long p1, long p2, long p3, Date deliveryDate) throws ServerArchipelException;
}
