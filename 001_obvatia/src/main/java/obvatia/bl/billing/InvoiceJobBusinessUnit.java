/*
 * Pairs a BusinessUnit with an Address kept in the emailAddress field, as a persistent object with
 * plain accessors and no checks.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.plant.BusinessUnit;

/**
 * Business object InvoiceJobBusinessUnit.
 */
public class InvoiceJobBusinessUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public InvoiceJobBusinessUnit() {
	}

	public InvoiceJobBusinessUnit(long id) {
		setID(id);
	}

	private BusinessUnit businessUnit;
	/**
	 * Holds an Address object rather than a string; a null value is stored as given.
	 */
	private Address emailAddress;

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Address getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(Address emailAddress) {
		this.emailAddress = emailAddress;
	}
}
