/*
 * Creates residential in-scans in bulk for a plant process.
 */
package obvatia.dal.pwb;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of residential item scan.
 */
public interface IPDResidentialItemScan {

	/**
	 * PDResidentialItemScan does this with a single insert-select.
	 */
	public void processCreateResidentialInscan(PlantProcess plantProcess) throws ServerArchipelException;

}
