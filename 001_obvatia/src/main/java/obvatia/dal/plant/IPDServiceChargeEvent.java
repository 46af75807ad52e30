/*
 * Declares one business-unit-keyed query that returns typed DTOServiceChargeEvent objects rather
 * than persistent objects.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.dto.plant.DTOServiceChargeEvent;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for ServiceChargeEvent.
 */
public interface IPDServiceChargeEvent
{
	ArrayList<DTOServiceChargeEvent> getServiceChargeEventsForBU(long buID) throws ServerArchipelException;
}
