package obvatia.dto.ra;

import java.util.List;

/**
 * Delivery-point photos taken on the device, and the delivery points whose photos it asks for.
 */
public class DeliveryPointImagesSynchronizeRequest extends RARequestDTO {

	private static final long serialVersionUID = 1L;

	private List<DeliveryPointImageDTO> images;
	/**
	 * Both lists stay null until set; boxed Long entries may be null and throw
	 * NullPointerException when unboxed.
	 */
	private List<Long> deliveryPointIDs;

	public List<DeliveryPointImageDTO> getImages() {
		return images;
	}

	public void setImages(List<DeliveryPointImageDTO> images) {
		this.images = images;
	}

	public List<Long> getDeliveryPointIDs() {
		return deliveryPointIDs;
	}

	public void setDeliveryPointIDs(List<Long> deliveryPointIDs) {
		this.deliveryPointIDs = deliveryPointIDs;
	}
}
