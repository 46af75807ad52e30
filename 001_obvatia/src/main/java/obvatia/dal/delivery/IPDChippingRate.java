package obvatia.dal.delivery;

import obvatia.dto.DTONumber2;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of chipping rate.
 */
public interface IPDChippingRate {

	public int getChippingRate(long value, Object value2, Object value3, long value4, long value5, long value6) throws ServerArchipelException;

	public DTONumber2 getWeekAndYear(long value) throws ServerArchipelException;

}
