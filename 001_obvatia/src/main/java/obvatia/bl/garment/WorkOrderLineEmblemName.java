/*
 * One name on a work order line emblem, tied to its emblem only by the emblem's id, not by an
 * object reference; the name is null until set.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * WorkOrderLineEmblemName business object.
 */
public class WorkOrderLineEmblemName extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WorkOrderLineEmblemName() {
	}

	public WorkOrderLineEmblemName(long id) {
		super(id);
	}

	private String emblemName;
	/**
	 * Holds 0 until set, which matches no emblem unless an emblem has id 0.
	 */
	private long workOrderLineEmblemId;

	public String getEmblemName() {
		return emblemName;
	}

	public void setEmblemName(String emblemName) {
		this.emblemName = emblemName;
	}

	public long getWorkOrderLineEmblemId() {
		return workOrderLineEmblemId;
	}

	public void setWorkOrderLineEmblemId(long workOrderLineEmblemId) {
		this.workOrderLineEmblemId = workOrderLineEmblemId;
	}

}
