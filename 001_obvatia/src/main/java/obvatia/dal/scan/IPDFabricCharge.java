package obvatia.dal.scan;

import java.util.ArrayList;
import obvatia.bl.product.FabricCharge;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDFabricCharge.
 */
public interface IPDFabricCharge {

	// generated-members
	public ArrayList<FabricCharge> getFabricCharges(Object value, long value2) throws ServerArchipelException;

}
