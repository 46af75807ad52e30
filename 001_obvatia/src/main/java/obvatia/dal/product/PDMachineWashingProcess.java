/*
 * Loads a machine's washing processes by handing the machine id to the injected washing-process
 * delegate; it issues no SQL itself.
 */
package obvatia.dal.product;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the washing processes a machine runs (MACHINEWASHINGPROCESS).
 */
@Repository
public class PDMachineWashingProcess implements IPDMachineWashingProcess
{
	private IPDWashingProcess pdWashingProcess;

	/**
	 * The delegate is supplied through the constructor.
	 */
	public PDMachineWashingProcess(IPDWashingProcess pdWashingProcess)
	{
		this.pdWashingProcess = pdWashingProcess;
	}

	@Override
	public List loadAll(long machineId) throws ServerArchipelException
	{
		return pdWashingProcess.getCollectionForMachine(machineId);
	}
}
