package obvatia.bl.webservice.process;

import obvatia.bl.garment.WorkOrder;

/**
 * Builds the XML answer of the add-sales-note web service from the stored work order.
 */
public final class ProcessAddSalesNote {

	private ProcessAddSalesNote() {
	}

	/**
	 * wo must not be null. Only its ID and number go into the answer, in that order.
	 */
	public static String convertToXML(WorkOrder wo) {
		return "<AddSalesNoteResponse><WorkOrderID>" + wo.getID() + "</WorkOrderID><WorkOrderNumber>" + wo.getWorkOrderNumber()
				+ "</WorkOrderNumber></AddSalesNoteResponse>";
	}
}
