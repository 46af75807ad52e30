/*
 * A persistent cleanroom batch with only a numeric status; content and customer rows point to it.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * CleanroomBatch business object.
 */
public class CleanroomBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CleanroomBatch() {
	}

	public CleanroomBatch(long id) {
		super(id);
	}

	/**
	 * The status is a plain int that defaults to 0; no values are defined here.
	 */
	private int batchStatus;

	public int getBatchStatus() {
		return batchStatus;
	}

	public void setBatchStatus(int batchStatus) {
		this.batchStatus = batchStatus;
	}

}
