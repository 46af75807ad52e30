/*
 * A SoilHeader for one customer's soil ticket. It links the ticket to the customer, a route
 * control, a stop and an employee. It carries a ticket number, an invoice number and a route stop
 * number, along with import, export and invoice dates and a processed flag. Its lines are held in
 * a typed list that sits next to the raw list inherited from SoilHeader.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.BusinessUnit;

/**
 * Business object SoilTicket.
 */
public class SoilTicket extends SoilHeader {

	public SoilTicket() {
	}

	/**
	 * Only the ID is set; all references and dates stay null, and numbers stay 0.
	 */
	public SoilTicket(long id) {
		setID(id);
	}

	/**
	 * A typed list of SoilTicketLine, separate from the inherited allSoilLines. Neither setter
	 * updates the other list, so code must read the list that was filled.
	 */
	private ArrayList<SoilTicketLine> allSoilTicketsLines;
	private Customer customer;
	/**
	 * invoiceNumber is a long while soilTicketNumber is an int, so ticket numbers are limited to
	 * the int range.
	 */
	private long invoiceNumber;
	private RouteControl routeControl;
	private int soilTicketNumber;
	private Employee employee;
	/**
	 * Export and import dates are java.sql.Date values and stay null until set.
	 */
	private Date exportDate;
	private Date importDate;
	/**
	 * The processed flag starts false and changes only through setProcessed.
	 */
	private boolean processed;
	/**
	 * The route stop number is held beside the Stop reference and is not read from it.
	 */
	private int routeStopNumber;
	private Stop stop;

	public ArrayList<SoilTicketLine> getAllSoilTicketsLines() {
		return allSoilTicketsLines;
	}

	public void setAllSoilTicketsLines(ArrayList<SoilTicketLine> allSoilTicketsLines) {
		this.allSoilTicketsLines = allSoilTicketsLines;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public int getSoilTicketNumber() {
		return soilTicketNumber;
	}

	public void setSoilTicketNumber(int soilTicketNumber) {
		this.soilTicketNumber = soilTicketNumber;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public Date getImportDate() {
		return importDate;
	}

	public void setImportDate(Date importDate) {
		this.importDate = importDate;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public int getRouteStopNumber() {
		return routeStopNumber;
	}

	public void setRouteStopNumber(int routeStopNumber) {
		this.routeStopNumber = routeStopNumber;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	private Date invoiceDate;

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

}
