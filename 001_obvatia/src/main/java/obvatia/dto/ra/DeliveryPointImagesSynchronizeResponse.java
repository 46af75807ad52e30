/*
 * Answers a photo request with a list of images, on top of DTOMobileResponse's members; the list
 * is null until set and is kept by reference.
 */
package obvatia.dto.ra;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * The photos of the requested delivery points.
 */
public class DeliveryPointImagesSynchronizeResponse extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private List<DeliveryPointImageDTO> images;

	public List<DeliveryPointImageDTO> getImages() {
		return images;
	}

	public void setImages(List<DeliveryPointImageDTO> images) {
		this.images = images;
	}
}
