package obvatia.dal.plant;

import obvatia.bl.plant.BUPreWashDaysDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for BUPreWashDaysDefinition.
 */
public interface IPDBUPreWashDaysDefinition extends IPersistenceDelegate<BUPreWashDaysDefinition>
{
}
