/*
 * Describes a weighing ticket: its weighing date and day number, customer, employee and status,
 * the process, invoice and internal processing business units, an origin code, a soil ticket flag
 * and a corrected note number. All values are plain fields set and read without checks.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;

/**
 * Business object: weighing ticket.
 */
public class WeighingTicket extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int dayNumber;
	/**
	 * A Status object. Its equals(String) overload returns true only when the status code is
	 * non-null and equal to the given code, so a ticket's status can be tested by code.
	 */
	private Status status;
	private Date weighingDate;
	/**
	 * A long that stays 0 until set; this class attaches no special meaning to 0.
	 */
	private long correctedNoteNumber;
	private Customer customer;
	private Employee employee;
	private BusinessUnit internalProcessingBu;
	private BusinessUnit invoiceBU;
	/**
	 * An int code whose values this class neither defines nor checks.
	 */
	private int origin;
	private BusinessUnit processBU;
	/**
	 * Defaults to false, so a ticket counts as not a soil ticket until setSoilTicket(true) is
	 * called.
	 */
	private boolean soilTicket;

	public WeighingTicket() {
	}

	public WeighingTicket(long id) {
		super(id);
	}

	public Date getWeighingDate() {
		return weighingDate;
	}

	public void setWeighingDate(Date weighingDate) {
		this.weighingDate = weighingDate;
	}

	public long getCorrectedNoteNumber() {
		return correctedNoteNumber;
	}

	public void setCorrectedNoteNumber(long correctedNoteNumber) {
		this.correctedNoteNumber = correctedNoteNumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public BusinessUnit getInternalProcessingBu() {
		return internalProcessingBu;
	}

	public void setInternalProcessingBu(BusinessUnit internalProcessingBu) {
		this.internalProcessingBu = internalProcessingBu;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

	public boolean isSoilTicket() {
		return soilTicket;
	}

	public void setSoilTicket(boolean soilTicket) {
		this.soilTicket = soilTicket;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

}
