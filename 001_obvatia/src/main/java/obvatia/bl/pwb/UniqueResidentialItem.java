package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class UniqueResidentialItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	// generated-members
	private Client client;

	public UniqueResidentialItem() {
	}

	public UniqueResidentialItem(long id) {
		super(id);
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

}
