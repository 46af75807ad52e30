package obvatia.bl.pwb;

import java.sql.Date;

import obvatia.bl.PersistentObject;

/**
 * Business object: batch.
 */
public class Batch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date batchDate;
	private Object week;
	private Object year;
	private Batch bulkMasterBatch;

	public Batch() {
	}

	public Batch(long id) {
		super(id);
	}

	public Batch getBulkMasterBatch() {
		return bulkMasterBatch;
	}

	public void setBulkMasterBatch(Batch bulkMasterBatch) {
		this.bulkMasterBatch = bulkMasterBatch;
	}

	public Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(Date batchDate) {
		this.batchDate = batchDate;
	}

	public Object getWeek() {
		return week;
	}

	public void setWeek(Object week) {
		this.week = week;
	}

	public Object getYear() {
		return year;
	}

	public void setYear(Object year) {
		this.year = year;
	}

}
