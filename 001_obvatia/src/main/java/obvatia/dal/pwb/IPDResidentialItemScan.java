package obvatia.dal.pwb;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDResidentialItemScan.
 */
public interface IPDResidentialItemScan {

	// generated-members
	public void processCreateResidentialInscan(PlantProcess plantProcess) throws ServerArchipelException;

}
