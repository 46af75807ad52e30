package obvatia.dal.billing.bm6;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.PLPCBM6History;
import obvatia.exceptions.ServerArchipelException;
import java.util.List;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the PLPCBM6History records.
 */
public interface IPDPLPCBM6History extends IPersistenceDelegate<PLPCBM6History> {

}
