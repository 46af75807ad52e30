/*
 * Extends the generic WashingProcess operations with typed list queries: processes for the web by
 * language and product, for one machine, and for the active machines of a plant.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for WashingProcess.
 */
public interface IPDWashingProcess extends IPersistenceDelegate<WashingProcess>
{
	ArrayList<WashingProcess> getAllWashingProcesForWeb(long languageID, long productID) throws ServerArchipelException;

	ArrayList<WashingProcess> getCollectionForMachine(long machineID) throws ServerArchipelException;

	ArrayList<WashingProcess> getCollectionForActiveMachinesOfPlant(long plantID) throws ServerArchipelException;
}
