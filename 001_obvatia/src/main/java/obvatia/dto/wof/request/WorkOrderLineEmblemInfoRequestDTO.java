/*
 * Request bean naming one work-order line emblem by its long ID and saying whether it is
 * confirmed; confirmed reads false until set, so an unset flag means not confirmed.
 */
package obvatia.dto.wof.request;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class WorkOrderLineEmblemInfoRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long workOrderLineEmblemID;
	private boolean confirmed;

	public long getWorkOrderLineEmblemID() {
		return workOrderLineEmblemID;
	}

	public void setWorkOrderLineEmblemID(long workOrderLineEmblemID) {
		this.workOrderLineEmblemID = workOrderLineEmblemID;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

}
