/*
 * Turns a list of wearer inventories into one replacement request and hands it to the replacement
 * renewal procedure, which returns the work orders collected in the result. Each inventory becomes
 * one order-only selection for its maximum inventory quantity. The customer and the wearer come
 * from the wearer employment through two queries: the customer before the procedure runs, the
 * wearer as its argument. The service is prototype scoped, so each lookup of the bean gets a new
 * instance.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.Main;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.garment.ReplacementRenewalProcedure;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * WorkOrderGenerator.
 */
@Service
@Scope("prototype")
public class WorkOrderGenerator {

	/**
	 * Orders the wearer inventories of the wearer employment anew, each for its maximum inventory,
	 * as a replacement work order with the reason, requested date, customer reference, remark,
	 * origin, priority and special grade.
	 */
	public WorkOrderGenerationResult generateWorkOrderFromWEBOnTransProcess(boolean flag, long wearerEmploymentID, long reasonCodeID, Date requestedDate, String customerReference, String remark, boolean swingSuitDelivery, boolean garmentsUseFunctions, Object object, boolean flag4, boolean flag5, int origin, boolean flag6, int value2, long id3, long priorityID, boolean flag7, boolean flag8, List<WearerInventory> list, long id5, Object object2, long specialGradeID) throws ServerArchipelException {
		WorkOrderGenerationResult result = new WorkOrderGenerationResult();
		// A null or empty list returns an empty result at once, before any query runs or the
		// procedure is called.
		if (list == null || list.isEmpty()) {
			return result;
		}
		List<ReplacementRenewal> selections = new ArrayList<>();
		for (WearerInventory wi : list) {
			ReplacementRenewal rr = new ReplacementRenewal();
			rr.setWearerEmployment(wi.getWearerEmployment());
			rr.setProduct(wi.getProduct());
			rr.setSize(wi.getSizeDefinition());
			rr.setFinishingMethod(wi.getFinishingMethod());
			rr.setWearerInventoryId(wi.getID());
			// Each selection is order-only and asks for the inventory's maximum quantity; for
			// example, a maximum inventory of 5 orders 5 pieces.
			rr.setOrderOnlyNoReplace(true);
			rr.setOrderedQty(wi.getMaxInventory());
			selections.add(rr);
		}
		// The creation date is the current time. A reason code is built only for an id above zero,
		// so 0 or a negative id sends no reason (null).
		DTOWoReplacement dto = new DTOWoReplacement(customerReference, new Date(System.currentTimeMillis()), requestedDate, reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null);
		// The customer id is read from the wearer that the employment belongs to, by joining the
		// employment to its wearer.
		dto.setCustomerID(MappedPD.queryLong("select W.CUSTOMER_ID from WEAREREMPLOYMENT E join WEARER W on W.WEARER_ID = E.WEARER_ID"
				+ " where E.WEAREREMPLOYMENT_ID = ?", wearerEmploymentID));
		dto.setSelections(selections);
		dto.setRemark(remark);
		dto.setPriorityID(priorityID);
		dto.setSpecialGradeID(specialGradeID);
		// The procedure bean comes from Main, and the wearer id is read from the employment just
		// before the call.
		ArrayList<?> workOrders = Main.getBean(ReplacementRenewalProcedure.class).replaceSelectionsOnTransProcess(null, false,
				MappedPD.queryLong("select WEARER_ID from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?", wearerEmploymentID), null, origin, dto);
		// A null answer from the procedure leaves the result empty. Each element is cast to
		// WorkOrder, so an element of any other type throws a ClassCastException.
		if (workOrders != null) {
			for (Object wo : workOrders) {
				result.getWorkOrderList().add((WorkOrder) wo);
			}
		}
		return result;
	}

}
