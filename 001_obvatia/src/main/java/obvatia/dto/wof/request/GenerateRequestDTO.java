package obvatia.dto.wof.request;

import java.io.Serializable;

/**
 * How many new garments (with generated ID codes) fill a work order line.
 */
public class GenerateRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Taken as given; zero or negative counts are not rejected here.
	 */
	private int quantity;

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
