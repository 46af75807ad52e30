package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Business object: customer residential settings.
 */
public class CustomerResidentialSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** Who the customer's clients are: 0 residents, 1 private persons. */
	private int customerClients;

	public CustomerResidentialSettings() {
	}

	public CustomerResidentialSettings(long id) {
		super(id);
	}

	public int getCustomerClients() {
		return customerClients;
	}

	/**
	 * The value is not checked; anything other than 0 or 1 is stored unchanged.
	 */
	public void setCustomerClients(int customerClients) {
		this.customerClients = customerClients;
	}

}
