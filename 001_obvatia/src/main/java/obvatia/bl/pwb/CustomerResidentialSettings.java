package obvatia.bl.pwb;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;

/**
 * Business object: customer residential settings.
 */
public class CustomerResidentialSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList customerClients;

	public CustomerResidentialSettings() {
	}

	public CustomerResidentialSettings(long id) {
		super(id);
	}

	public ArrayList getCustomerClients() {
		return customerClients;
	}

	public void setCustomerClients(ArrayList customerClients) {
		this.customerClients = customerClients;
	}

}
