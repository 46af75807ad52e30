/*
 * Persistent bean for one entry of a BatchJob: a department, a bulk flag, a planned delivery date
 * and an integer status, linked to its batch job through plain getters and setters.
 */
package obvatia.bl.scan;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;

/**
 * Business object: batch job content.
 */
public class BatchJobContent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BatchJob batchJob;
	private boolean bulk;
	private Department department;
	/**
	 * A java.sql.Date, null until set.
	 */
	private Date plannedDeliveryDate;
	/**
	 * A plain int, unlike the Status object that BatchJob uses for its own status; zero until set.
	 */
	private int status;

	public BatchJobContent() {
	}

	public BatchJobContent(long id) {
		super(id);
	}

	public boolean isBulk() {
		return bulk;
	}

	public void setBulk(boolean bulk) {
		this.bulk = bulk;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public BatchJob getBatchJob() {
		return batchJob;
	}

	public void setBatchJob(BatchJob batchJob) {
		this.batchJob = batchJob;
	}

}
