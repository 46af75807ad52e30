package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * I p d auto soil quantity.
 */
public interface IPDAutoSoilQuantity {

	int getQtyForPlpcAndDay(long p0, long p1) throws ServerArchipelException;
}
