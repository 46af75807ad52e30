package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for PhaseOutWearerInventory rows.
 */
public interface IPDPhaseOutWearerInventory extends IPersistenceDelegate<PhaseOutWearerInventory> {


}
