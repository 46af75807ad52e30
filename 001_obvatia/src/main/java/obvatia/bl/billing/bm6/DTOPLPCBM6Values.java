/*
 * Serializable carrier of values for a BM6 calculation: a number of delivery days, an sdAmount,
 * standard delivery lines and two rental quantities. All counts are int and start at 0, while the
 * line list is null until set and is returned as stored, not copied.
 */
package obvatia.bl.billing.bm6;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.customer.StandardDeliveryLine;

/**
 * Data transfer object: DTOPLPCBM6Values.
 */
public class DTOPLPCBM6Values implements Serializable {

	private static final long serialVersionUID = 1L;

	private int deliveryDaysNo;
	private int sdAmount;
	/**
	 * Declared as ArrayList, so the setter accepts only that class.
	 */
	private ArrayList<StandardDeliveryLine> sdlLines;

	public int getDeliveryDaysNo() {
		return deliveryDaysNo;
	}

	public void setDeliveryDaysNo(int deliveryDaysNo) {
		this.deliveryDaysNo = deliveryDaysNo;
	}

	public int getSdAmount() {
		return sdAmount;
	}

	public void setSdAmount(int sdAmount) {
		this.sdAmount = sdAmount;
	}

	public ArrayList<StandardDeliveryLine> getSdlLines() {
		return sdlLines;
	}

	public void setSdlLines(ArrayList<StandardDeliveryLine> sdlLines) {
		this.sdlLines = sdlLines;
	}

	private int fixedRentQty;

	public int getFixedRentQty() {
		return fixedRentQty;
	}

	public void setFixedRentQty(int fixedRentQty) {
		this.fixedRentQty = fixedRentQty;
	}

	private int sumRentalQty;

	public int getSumRentalQty() {
		return sumRentalQty;
	}

	public void setSumRentalQty(int sumRentalQty) {
		this.sumRentalQty = sumRentalQty;
	}
}
