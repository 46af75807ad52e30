/*
 * Reads fabric charges and inherits no generic persistence operations.
 */
package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.product.FabricCharge;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of fabric charge.
 */
public interface IPDFabricCharge {

	/**
	 * fabricID is typed Object while stockroomID is a long.
	 */
	public ArrayList<FabricCharge> getFabricCharges(Object fabricID, long stockroomID) throws ServerArchipelException;

}
