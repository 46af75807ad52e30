package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of active stock delivery.
 */
public interface IPDActiveStockDelivery {

	public ArrayList getAllForActiveOutscanAlternativeProcedure(long value) throws ServerArchipelException;

	public void load(PersistentObject persistentObject) throws ServerArchipelException;

}
