/*
 * Persistent base type for a residential item owned by one client; UniqueResidentialItemProduct
 * extends it with a product.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Business object: unique residential item.
 */
public class UniqueResidentialItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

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
