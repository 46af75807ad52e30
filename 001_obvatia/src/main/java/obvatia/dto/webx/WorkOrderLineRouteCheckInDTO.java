/*
 * Bean for one work-order line at route check-in: its ID, work order number, an int approve/reject
 * state, a replacement flag and a reason code ID, all primitives defaulting to 0 or false.
 */
package obvatia.dto.webx;

import java.io.Serializable;

/**
 * A work-order line approved or rejected at route check-in in the web app.
 */
public class WorkOrderLineRouteCheckInDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;
	private long workOrderNumber;
	/**
	 * A single int carries the approve or reject state; the values it may take are not fixed by
	 * this class.
	 */
	private int stateApproveReject;
	private boolean replacement;
	/**
	 * Left at 0 when no reason code is set.
	 */
	private long reasonCodeID;

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public int getStateApproveReject() {
		return stateApproveReject;
	}

	public void setStateApproveReject(int stateApproveReject) {
		this.stateApproveReject = stateApproveReject;
	}

	public boolean isReplacement() {
		return replacement;
	}

	public void setReplacement(boolean replacement) {
		this.replacement = replacement;
	}

	public long getReasonCodeID() {
		return reasonCodeID;
	}

	public void setReasonCodeID(long reasonCodeID) {
		this.reasonCodeID = reasonCodeID;
	}
}
