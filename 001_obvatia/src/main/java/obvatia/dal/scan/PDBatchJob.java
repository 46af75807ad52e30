package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.scan.BatchJob;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Batch jobs of a plant department (BATCHJOB); STATUS 3 is a closed job, a job with no
 * workstation is free for any workstation.
 */
@Repository
public class PDBatchJob extends MappedPD<BatchJob> implements IPDBatchJob {

	public PDBatchJob() {
		super(BatchJob.class, "BATCHJOB", "status=STATUS");
	}

	/** The open job of the plant department with the lowest number: with no workstation (-1) or of the workstation; null for none. */
	@Override
	public BatchJob getFirstFreeBatchJob(long plantDepartmentID, long workstationID) throws ServerArchipelException {
		// NVL makes a job without status count as open, and a job without department matches too.
		// workstationID is bound twice, for the -1 test and for the match. BATCHJOB_ID after
		// BATCHNUMBER makes the pick the same each time when numbers repeat.
		ArrayList<BatchJob> al = query(getSelect() + " where NVL(STATUS, 0) <> 3 and (PLANTDEPARTMENT_ID is null or PLANTDEPARTMENT_ID = ?)"
				+ " and (? = -1 and WORKSTATION_ID is null or WORKSTATION_ID = ?) order by BATCHNUMBER, BATCHJOB_ID", plantDepartmentID, workstationID, workstationID);
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public void updateColumn(String tableName, String columnName, long id, int value, int sqlType) throws ServerArchipelException {
		// The cast picks the Object overload. Without it the call resolves to this very method and
		// recurses until the stack overflows.
		updateColumn(tableName, columnName, id, (Object) value, sqlType);
	}
}
