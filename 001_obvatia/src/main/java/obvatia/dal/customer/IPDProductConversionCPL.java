package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the product conversion c p l objects.
 */
public interface IPDProductConversionCPL {

	/**
	 * Returns a raw ArrayList for one plpdp id.
	 */
	ArrayList getPhaseOutCPLForDIP(long plpdpID) throws ServerArchipelException;

	/**
	 * deliveryDate is java.sql.Date, as imported above, so a plain java.util.Date does not compile
	 * here.
	 */
	long getPhaseOutConversionProduct(long productID, long sizeID, long finishingMethodID, long distributionPointID, Date deliveryDate) throws ServerArchipelException;
}
