package obvatia.bl.garment;

import java.util.ArrayList;
import java.util.List;

/**
 * What a work order generation made.
 */
public class WorkOrderGenerationResult {

	/**
	 * The list is created empty and is never null. The getter returns it live, and the generator
	 * fills it through that getter.
	 */
	private final List<WorkOrder> workOrderList = new ArrayList<>();

	/** The work orders made. */
	public List<WorkOrder> getWorkOrderList() {
		return workOrderList;
	}

}
