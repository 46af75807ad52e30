/*
 * Holds the header of a status-quo snapshot: a type and subtype, a date, separate week and year
 * numbers, and an invoicing and a processing business unit. The detail rows for items, leases and
 * wearers refer back to it. Apart from getProcessBusinessUnitID, every member is a plain accessor.
 */
package obvatia.bl.garment;

import java.sql.Timestamp;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.PersistentObject;

/**
 * StatusQuoHeader business object.
 */
public class StatusQuoHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** 1 items in circulation, 2 sets, 7 mats... */
	private int sqType;
	/**
	 * This is an int subtype, set and read independently of sqType.
	 */
	private int sqSubType;

	public StatusQuoHeader() {
	}

	public StatusQuoHeader(long id) {
		super(id);
	}

	private BusinessUnit invoiceBusinessUnit;
	private BusinessUnit processBusinessUnit;
	/**
	 * The date and the week and year ints are separate fields with separate setters, so they are
	 * not derived from each other here.
	 */
	private java.sql.Date statusQuoDate;
	private int week;
	private int year;

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public java.sql.Date getStatusQuoDate() {
		return statusQuoDate;
	}

	public void setStatusQuoDate(java.sql.Date statusQuoDate) {
		this.statusQuoDate = statusQuoDate;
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

	/**
	 * This value is read only when processBusinessUnit is null. For example, with a unit of id 5
	 * set and this field at 9, the getter returns 5; with no unit set, it returns 9.
	 */
	private long processBusinessUnitID;

	/** The processing business unit's id (of the unit read with the header, else the one set). */
	public long getProcessBusinessUnitID() {
		return processBusinessUnit != null ? processBusinessUnit.getID() : processBusinessUnitID;
	}

	public void setProcessBusinessUnitID(long processBusinessUnitID) {
		this.processBusinessUnitID = processBusinessUnitID;
	}

	public int getSqType() {
		return sqType;
	}

	public void setSqType(int sqType) {
		this.sqType = sqType;
	}

	public int getSqSubType() {
		return sqSubType;
	}

	public void setSqSubType(int sqSubType) {
		this.sqSubType = sqSubType;
	}

}
