/*
 * Adds a single price lookup to the generic PLPCInsurancePrice delegate.
 */
package obvatia.dal.billing;

import java.sql.Date;
import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the PLPCInsurancePrice records.
 */
public interface IPDPLPCInsurancePrice extends IPersistenceDelegate<PLPCInsurancePrice> {

	/**
	 * Looks up by customer, product, size definition and a java.sql.Date, qualified by the
	 * activeOnly and newPrice flags.
	 */
	public PLPCInsurancePrice findPLPCInsurancePrice(long customerID, long productID, long sizeDefinitionID, Date date, boolean activeOnly, boolean newPrice) throws ServerArchipelException;
}
