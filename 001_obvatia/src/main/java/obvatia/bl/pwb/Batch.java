/*
 * Holds a batch with its date, separate week and year numbers, and an optional master batch.
 * Nothing here keeps the week and year in step with batchDate.
 */
package obvatia.bl.pwb;

import java.sql.Date;

import obvatia.bl.PersistentObject;

/**
 * Business object: batch.
 */
public class Batch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date batchDate;
	private int week;
	private int year;
	/**
	 * Points to another Batch; it starts null, and because the target can have its own master, the
	 * references may form a chain.
	 */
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

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

}
