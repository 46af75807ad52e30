package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object VertexTransactionLog.
 */
public class VertexTransactionLog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long batchID;

	public long getBatchID() {
		return batchID;
	}

	public void setBatchID(long batchID) {
		this.batchID = batchID;
	}
}
