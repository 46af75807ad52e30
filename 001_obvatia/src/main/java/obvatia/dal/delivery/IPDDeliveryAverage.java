package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDDeliveryAverage.
 */
public interface IPDDeliveryAverage {

	// generated-members
	public void processFillDeliveryAverage(PlantProcess plantProcess) throws ServerArchipelException;

}
