/*
 * Declares one plant-keyed loader returning a raw List; no generic delegate is extended.
 */
package obvatia.dal.plant;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for PlantCompany.
 */
public interface IPDPlantCompany
{
	List loadAll(long plantID) throws ServerArchipelException;
}
