/*
 * Declares chipping-rate lookups that do not extend IPersistenceDelegate.
 */
package obvatia.dal.delivery;

import obvatia.dto.DTONumber2;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of chipping rate.
 */
public interface IPDChippingRate {

	/**
	 * Week and year are typed Object, so any boxed value compiles here.
	 */
	public int getChippingRate(long businessUnitID, Object week, Object year, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;

	public DTONumber2 getWeekAndYear(long businessUnitID) throws ServerArchipelException;

}
