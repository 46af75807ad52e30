/*
 * Persistent container billing record for a customer that holds a container type; the type can be
 * set, but this class offers no getter for it.
 */
package obvatia.bl.customer.containerbilling;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ContainerType;

/**
 * Container bill per customer.
 */
public class ContainerBillPerCustomer extends PersistentObject {

	private ContainerType containerType;

	public ContainerBillPerCustomer() {
	}

	public ContainerBillPerCustomer(long id) {
		super(id);
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}
}
