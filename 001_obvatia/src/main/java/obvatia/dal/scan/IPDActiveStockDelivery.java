package obvatia.dal.scan;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDActiveStockDelivery.
 */
public interface IPDActiveStockDelivery {

	// generated-members
	public ArrayList getAllForActiveOutscanAlternativeProcedure(long value) throws ServerArchipelException;

	public void load(PersistentObject persistentObject) throws ServerArchipelException;

}
