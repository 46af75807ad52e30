/*
 * Adds one lookup to the generic persistence contract for activities: by business unit and between
 * a minimum and a maximum customer number.
 */
package obvatia.dal.product;

import java.util.List;
import obvatia.bl.product.Activity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for Activity.
 */
public interface IPDActivity extends IPersistenceDelegate<Activity>
{
	List<Activity> getAllActivitiesForInternalProcessingBU(long businessUnitID, long minCustomerNumber, long maxCustomerNumber) throws ServerArchipelException;
}
