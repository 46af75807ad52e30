/*
 * A serializable transfer bean with one setting, backOrdersInAvailableCalc, which is an int rather
 * than a boolean, stored as given and 0 until set.
 */
package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOStockRoom implements Serializable {

	private static final long serialVersionUID = 1L;

	private int backOrdersInAvailableCalc;

	public int getBackOrdersInAvailableCalc() {
		return backOrdersInAvailableCalc;
	}

	public void setBackOrdersInAvailableCalc(int backOrdersInAvailableCalc) {
		this.backOrdersInAvailableCalc = backOrdersInAvailableCalc;
	}

}
