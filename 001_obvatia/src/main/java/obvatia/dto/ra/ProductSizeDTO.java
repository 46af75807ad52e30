/*
 * Links one size to one product by their ids and gives that pairing a sequence number.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A size of a product with its sequence.
 */
public class ProductSizeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long product_id;
	private long size_id;
	/**
	 * An int, so it defaults to 0 when never set and is limited to the int range.
	 */
	private int sizeSequence;

	public long getProduct_id() {
		return product_id;
	}

	public void setProduct_id(long product_id) {
		this.product_id = product_id;
	}

	public long getSize_id() {
		return size_id;
	}

	public void setSize_id(long size_id) {
		this.size_id = size_id;
	}

	public int getSizeSequence() {
		return sizeSequence;
	}

	public void setSizeSequence(int sizeSequence) {
		this.sizeSequence = sizeSequence;
	}
}
