/*
 * Persistent bean for a numbered batch job with a status object and two workstation links;
 * BatchJobContent entries point back to it. It has getters and setters only, with no checks.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.Status;

/**
 * Business object: batch job.
 */
public class BatchJob extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int batchNumber;
	private Status status;
	/**
	 * This field and useAtWorkstation below are set independently; nothing here keeps them equal
	 * or different.
	 */
	private Workstation workstation;
	private Workstation useAtWorkstation;

	public BatchJob() {
	}

	public BatchJob(long id) {
		super(id);
	}

	public Workstation getUseAtWorkstation() {
		return useAtWorkstation;
	}

	public void setUseAtWorkstation(Workstation useAtWorkstation) {
		this.useAtWorkstation = useAtWorkstation;
	}

	public int getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(int batchNumber) {
		this.batchNumber = batchNumber;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

}
