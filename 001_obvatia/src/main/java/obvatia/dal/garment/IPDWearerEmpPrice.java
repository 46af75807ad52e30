package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for WearerEmpPrice rows.
 */
public interface IPDWearerEmpPrice extends IPersistenceDelegate<WearerEmpPrice> {


}
