package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.WorkOrderLineReplacement;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for WorkOrderLineReplacement rows.
 */
public interface IPDWorkOrderLineReplacement extends IPersistenceDelegate<WorkOrderLineReplacement> {


}
