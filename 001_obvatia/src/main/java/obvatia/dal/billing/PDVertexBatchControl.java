package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.VertexBatchControl;
import obvatia.exceptions.ServerArchipelException;

/**
 * The batches of transactions sent to the Vertex tax service (VERTEXBATCHCONTROL): per batch its
 * plant and status.
 */
@Repository
public class PDVertexBatchControl extends BillingMappedPD<VertexBatchControl> implements IPDVertexBatchControl {

	public PDVertexBatchControl() {
		super(VertexBatchControl.class);
	}

	@Override
	public void updateVertexBatchControlStatus(long id, int status) throws ServerArchipelException {
		// Stamped with the database's current_timestamp and the current system user; the status is
		// written as given.
		execute("update VERTEXBATCHCONTROL set BATCHSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = current_timestamp where VERTEXBATCHCONTROL_ID = ?",
				status, getSysUserID(), id);
	}
}
