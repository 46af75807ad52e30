/*
 * Persists the service charge events of business units, addressed by the pair of business unit id
 * and event id.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.BUServiceChargeEvent;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for BUServiceChargeEvent.
 */
public interface IPDBUServiceChargeEvent extends IPersistenceDelegate<BUServiceChargeEvent>
{
	BUServiceChargeEvent getBUServiceCharge(long buID, long serviceChargeEventID) throws ServerArchipelException;

	/**
	 * Both ids are needed, so the event is removed only from that business unit.
	 */
	void deteleBUServiceChargeEvent(long buID, long serviceChargeEventID) throws ServerArchipelException;

	/**
	 * The parameter is typed Object, so the compiler checks nothing about what is passed.
	 */
	void saveOrUpdateBUServiceCharge(Object buServiceChargeEventsList) throws ServerArchipelException;
}
