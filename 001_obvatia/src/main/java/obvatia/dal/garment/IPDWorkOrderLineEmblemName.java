/*
 * Extends IPDPOChild, not IPersistenceDelegate, and adds one bulk creation of emblem names from a
 * list of WorkOrderLineEmblem; it may throw SQLException as well as ServerArchipelException.
 */
package obvatia.dal.garment;

import java.sql.SQLException;
import java.util.List;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineEmblemName;
import obvatia.dal.IPDPOChild;

/**
 * Persistence delegate for WorkOrderLineEmblemName rows.
 */
public interface IPDWorkOrderLineEmblemName extends IPDPOChild<WorkOrderLineEmblemName> {

	void createAllWorkOrderLineEmblemNames(List<WorkOrderLineEmblem> workOrderLineEmblemList) throws SQLException, ServerArchipelException;

}
