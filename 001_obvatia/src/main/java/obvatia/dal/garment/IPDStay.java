/*
 * Adds one ID lookup to the generic Stay delegate.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.Stay;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for Stay rows.
 */
public interface IPDStay extends IPersistenceDelegate<Stay> {

	/**
	 * A stay ID depends on both the stay number and the interface type.
	 */
	long getStayID(int stayNr, int interfaceType) throws ServerArchipelException;

}
