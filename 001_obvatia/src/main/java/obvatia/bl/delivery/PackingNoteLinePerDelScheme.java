/*
 * Records how many items were delivered under one delivery scheme, as a plain persistent value
 * with a getter and a setter for each field. deliveredQty starts at 0 and deliveryScheme at null
 * until they are set.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;

/**
 * Business object: packing note line per del scheme.
 */
public class PackingNoteLinePerDelScheme extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int deliveredQty;
	private DeliveryScheme deliveryScheme;

	public PackingNoteLinePerDelScheme() {
	}

	public PackingNoteLinePerDelScheme(long id) {
		super(id);
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

}
