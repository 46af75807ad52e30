/*
 * Carries one photo of a delivery point as raw bytes, with its file name and the delivery point's
 * id.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A photo of a delivery point (MTOM attachment).
 */
public class DeliveryPointImageDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long deliveryPointID;
	private String fileName;
	private byte[] image;

	public long getDeliveryPointID() {
		return deliveryPointID;
	}

	public void setDeliveryPointID(long deliveryPointID) {
		this.deliveryPointID = deliveryPointID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getImage() {
		return image;
	}

	/**
	 * Stores the array itself, not a copy, so writing into the caller's array later changes this
	 * image too.
	 */
	public void setImage(byte[] image) {
		this.image = image;
	}
}
