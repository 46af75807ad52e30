/*
 * Declares one batch operation driven by a PlantProcess.
 */
package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of delivery average.
 */
public interface IPDDeliveryAverage {

	/**
	 * Returns void, so outcomes surface as stored data or as an exception.
	 */
	public void processFillDeliveryAverage(PlantProcess plantProcess) throws ServerArchipelException;

}
