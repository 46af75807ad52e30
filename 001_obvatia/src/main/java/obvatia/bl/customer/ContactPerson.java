/*
 * A persistent contact person of a customer with a name, phone, e-mail, a number, an active flag,
 * and flags marking an invoice contact and a statement contact.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Contact person.
 */
public class ContactPerson extends PersistentObject {

	/**
	 * Every boolean starts false, so a new contact is inactive and is neither an invoice nor a
	 * statement contact until set.
	 */
	private boolean active;
	/**
	 * contactPersonNumber and eMail have setters only; no getter in this class reads them back.
	 */
	private int contactPersonNumber;
	/**
	 * The contact refers to the Customer object itself, not to a customer id.
	 */
	private Customer customer;
	private String eMail;
	private boolean invoiceContactPerson;
	private String name;
	private String phone;
	private boolean statementContactPerson;

	/** Whether statements of account go to this contact person. */
	public boolean isStatementContactPerson() {
		return statementContactPerson;
	}

	public void setStatementContactPerson(boolean statementContactPerson) {
		this.statementContactPerson = statementContactPerson;
	}

	public boolean isActive() {
		return active;
	}

	public Customer getCustomer() {
		return customer;
	}

	public ContactPerson() {
	}

	/**
	 * Int and long ids both go straight to PersistentObject.
	 */
	public ContactPerson(int id) {
		super(id);
	}

	public ContactPerson(long id) {
		super(id);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setContactPersonNumber(int contactPersonNumber) {
		this.contactPersonNumber = contactPersonNumber;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public boolean isInvoiceContactPerson() {
		return invoiceContactPerson;
	}

	public void setInvoiceContactPerson(boolean invoiceContactPerson) {
		this.invoiceContactPerson = invoiceContactPerson;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
