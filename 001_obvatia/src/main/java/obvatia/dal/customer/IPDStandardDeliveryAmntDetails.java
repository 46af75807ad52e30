package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the standard delivery amnt details objects.
 */
public interface IPDStandardDeliveryAmntDetails {

	/**
	 * A double amount, so sums of it carry floating point rounding.
	 */
	double getStandardDeliveryAmount(long sdlId) throws ServerArchipelException;
}
