/*
 * Extends the generic OOSAction delegate with one list read that takes a boolean flag.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.OOSAction;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for OOSAction rows.
 */
public interface IPDOOSAction extends IPersistenceDelegate<OOSAction> {

	ArrayList<OOSAction> getAllOOSActions(boolean hasADVANCEDPURCHASING) throws ServerArchipelException;

}
