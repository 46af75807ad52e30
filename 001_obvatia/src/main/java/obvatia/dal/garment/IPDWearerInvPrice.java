package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for WearerInvPrice rows.
 */
public interface IPDWearerInvPrice extends IPersistenceDelegate<WearerInvPrice> {


}
