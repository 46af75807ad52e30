package obvatia.bl.pwb;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;

public class CustomerResidentialSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	// generated-members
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
