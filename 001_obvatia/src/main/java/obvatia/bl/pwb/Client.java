/*
 * Holds a client with its number and name, the customer it belongs to, its billing settings in a
 * separate ClientBillingInfo object, and an invoice date. The billing info is held by reference,
 * so a change made through it shows in every holder of the same object.
 */
package obvatia.bl.pwb;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * Business object: client.
 */
public class Client extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ClientBillingInfo billingInfo;
	private int clientNumber;
	private Customer customer;
	private String name;
	/**
	 * A java.sql.Date that starts null until set.
	 */
	private Date invDate;

	public Client() {
	}

	public Client(long id) {
		super(id);
	}

	public ClientBillingInfo getBillingInfo() {
		return billingInfo;
	}

	public void setBillingInfo(ClientBillingInfo billingInfo) {
		this.billingInfo = billingInfo;
	}

	public int getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(int clientNumber) {
		this.clientNumber = clientNumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getInvDate() {
		return invDate;
	}

	public void setInvDate(Date invDate) {
		this.invDate = invDate;
	}

}
