/*
 * Declares one operation, processWearerBudget, run for a PlantProcess; no persistent type is
 * bound.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for WearerBudgetTransaction data.
 */
public interface IPDWearerBudgetTransaction {

	void processWearerBudget(PlantProcess plantProcess) throws ServerArchipelException;

}
