/*
 * Links one Activity to one Customer, together with the business units that process and invoice
 * it, an invoice frequency, a cut-off date and two flags. Its fields are stored values only,
 * reached through getters and a few setters, and the class has no logic of its own.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;

/**
 * Customer activities.
 */
public class CustomerActivities extends PersistentObject {

	private Activity activity;
	/**
	 * Set separately from Customer's list of activities; putting this record in that list or
	 * setting this field does not update the other side.
	 */
	private Customer customer;
	/**
	 * processBusinessUnit and invoiceBusinessUnit are separate references and may name different
	 * units.
	 */
	private BusinessUnit processBusinessUnit;
	/**
	 * The import makes Date mean java.sql.Date in this file, so the fully qualified type names the
	 * same class.
	 */
	private java.sql.Date cutOffDate;
	private boolean finalInvoiceCreated;
	private boolean includeNotActivityRelCharges;
	private BusinessUnit invoiceBusinessUnit;
	private InvoiceFrequency invoiceFrequency;

	public CustomerActivities() {
	}

	public CustomerActivities(long id) {
		super(id);
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public java.sql.Date getCutOffDate() {
		return cutOffDate;
	}

	public boolean isFinalInvoiceCreated() {
		return finalInvoiceCreated;
	}

	public boolean isIncludeNotActivityRelCharges() {
		return includeNotActivityRelCharges;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}
}
