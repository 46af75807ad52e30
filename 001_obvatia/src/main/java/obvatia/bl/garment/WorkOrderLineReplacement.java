/*
 * Pairs a work order line with two item links, a UniqueItemLink and a UniqueItemNonPool. All three
 * are null until set and are stored as given.
 */
package obvatia.bl.garment;

import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.PersistentObject;

/**
 * WorkOrderLineReplacement business object.
 */
public class WorkOrderLineReplacement extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WorkOrderLineReplacement() {
	}

	public WorkOrderLineReplacement(long id) {
		super(id);
	}

	/**
	 * Named as a link but typed UniqueItemNonPool; the getter and setter use this same type.
	 */
	private UniqueItemNonPool replacementUniqueitemLink;
	private WorkOrderLine workOrderLine;

	public UniqueItemNonPool getReplacementUniqueitemLink() {
		return replacementUniqueitemLink;
	}

	public void setReplacementUniqueitemLink(UniqueItemNonPool replacementUniqueitemLink) {
		this.replacementUniqueitemLink = replacementUniqueitemLink;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	private UniqueItemLink uniqueItemLink;

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

}
