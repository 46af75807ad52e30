package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * I p d standard delivery amnt details.
 */
public interface IPDStandardDeliveryAmntDetails {

	double getStandardDeliveryAmount(long p0) throws ServerArchipelException;
}
