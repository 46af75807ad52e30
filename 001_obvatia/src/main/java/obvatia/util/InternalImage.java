package obvatia.util;

import java.io.Serializable;

/**
 * An image as stored in the database (logo, signature, product picture): its bytes and size.
 */
public class InternalImage implements Serializable {

	/**
	 * Fixed so serialized images stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private byte[] internalImageData;
	/**
	 * Set on its own; nothing here keeps it equal to the length of the data.
	 */
	private int internalImageSize;

	public byte[] getInternalImageData() {
		return internalImageData;
	}

	public void setInternalImageData(byte[] internalImageData) {
		this.internalImageData = internalImageData;
	}

	public int getInternalImageSize() {
		return internalImageSize;
	}

	public void setInternalImageSize(int internalImageSize) {
		this.internalImageSize = internalImageSize;
	}
}
