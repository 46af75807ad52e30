/*
 * Pairs a status code with the amount delivered under it in a serializable bean; both fields start
 * as 0 and null.
 */
package obvatia.dto.delivery;

import java.io.Serializable;

/**
 * Data transfer bean DTODeliveredAmountPerStatusCode.
 */
public class DTODeliveredAmountPerStatusCode implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a double, so fractional amounts are possible and sums of them can carry
	 * floating-point rounding.
	 */
	private double deliveredAmount;
	private String statusCode;

	public double getDeliveredAmount() {
		return deliveredAmount;
	}

	public void setDeliveredAmount(double deliveredAmount) {
		this.deliveredAmount = deliveredAmount;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

}
