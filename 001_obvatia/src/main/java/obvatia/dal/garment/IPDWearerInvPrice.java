/*
 * Adds one listing to IPersistenceDelegate: loadAll returns the WearerInvPrice entries for a
 * wearer inventory id.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.dal.IPersistenceDelegate;
import java.util.List;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for WearerInvPrice rows.
 */
public interface IPDWearerInvPrice extends IPersistenceDelegate<WearerInvPrice> {

	List<WearerInvPrice> loadAll(long wearerInventoryID) throws ServerArchipelException;



}
