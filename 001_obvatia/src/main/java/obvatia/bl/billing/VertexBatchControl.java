/*
 * Persistent batch record with an integer status and the ID of a plant. The ID constructor passes
 * the ID to PersistentObject, and both fields stay 0 until set.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object VertexBatchControl.
 */
public class VertexBatchControl extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public VertexBatchControl() {
	}

	public VertexBatchControl(long id) {
		super(id);
	}

	private int batchStatus;

	public int getBatchStatus() {
		return batchStatus;
	}

	public void setBatchStatus(int batchStatus) {
		this.batchStatus = batchStatus;
	}

	private long plantID;

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}
}
