package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d product conversion c p l.
 */
public interface IPDProductConversionCPL {

	ArrayList getPhaseOutCPLForDIP(long p0) throws ServerArchipelException;

	long getPhaseOutConversionProduct(long p0, long p1, long p2, long p3, Date p4) throws ServerArchipelException;
}
