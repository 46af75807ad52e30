/*
 * Declares a single load of a machine's washing processes, returned as a raw List that callers
 * must cast.
 */
package obvatia.dal.product;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for MachineWashingProcess.
 */
public interface IPDMachineWashingProcess
{
	List loadAll(long machineId) throws ServerArchipelException;
}
