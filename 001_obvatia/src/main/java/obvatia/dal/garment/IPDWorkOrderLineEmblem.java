package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.dal.IPDPOChild;
import obvatia.dto.wof.response.WorkOrderFulfillmentEmblemDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;
import java.util.Map;

/**
 * IPDWorkOrderLineEmblem defines operations that must be implemented for
 * persistent management of WorkOrderLineEmblem objects.
 */

public interface IPDWorkOrderLineEmblem extends IPDPOChild<WorkOrderLineEmblem>
{
	/**
	 * Reports whether emblems exist for direct embroidery on the given work order line.
	 */
	public boolean existsEmblemsDirectEmbroidery( long workorderLineID)															
			throws ServerArchipelException; 
			
	// Gets all WO of STATUS_INPREPARATION
	public List<WorkOrderLineEmblem> loadAllWO(long oidWorkOrder)
			throws ServerArchipelException;
	
	// Gets the back order quantity from the reservations
	public long getBackOrderQtyForWOLE(long woleID)
			throws ServerArchipelException;
	
	// Gets only workOrderOrigin and stock room oid 
	public WorkOrder getWorkOrderOriginAndStockRoom(long workOrderLineEmblemID)
			throws ServerArchipelException;
	
	/**
	 * Returns the ordered quantity of one emblem line. It mirrors
	 * IPDWorkOrderLine.getOrderedQuantity for lines.
	 */
	public int getOrderedQuantity( long wolEmbID )
		throws ServerArchipelException;
	
	/**
	 * Checks whether emblems exist for the work order line
	 * @param oidWorkOrderLine
	 * @throws ServerArchipelException
	 */
	public boolean existEmblemsForWorkOrderLine(long oidWorkOrderLine)
		throws ServerArchipelException;


	/**
	 * Batch lookup of emblem DTOs keyed by work order line oid. A line with no emblems may be
	 * absent from the map, so callers should handle a missing key.
	 */
	public Map<Long, List<WorkOrderFulfillmentEmblemDTO>> getWorkOrderLineEmblems(List<Long> wolIds)
			throws ServerArchipelException;
	
	/**
	 * Creates all emblem lines for the given lines
	 * @param alLines
	 * @throws ServerArchipelException
	 */
	public void createAllLines(List<WorkOrderLine> alLines)
			throws ServerArchipelException;
	
}
