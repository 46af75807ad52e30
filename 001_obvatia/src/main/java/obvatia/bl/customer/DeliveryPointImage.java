package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Delivery point image.
 */
public class DeliveryPointImage extends PersistentObject {

	/**
	 * The owning delivery point is held by its id, not by a reference.
	 */
	private long deliveryPointID;
	private String fileName;
	/** False once the image is deleted (it stays in the table). */
	private boolean active = true;

	public DeliveryPointImage() {
	}

	public DeliveryPointImage(long id) {
		super(id);
	}

	public long getDeliveryPointID() {
		return deliveryPointID;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isActive() {
		return active;
	}
}
