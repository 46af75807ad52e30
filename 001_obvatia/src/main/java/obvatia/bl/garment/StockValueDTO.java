/*
 * Carries one calculation price as a serializable bean with no id, so it is not a PersistentObject
 * like the classes around it.
 */
package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class StockValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private double calculationPrice;

	public double getCalculationPrice() {
		return calculationPrice;
	}

	public void setCalculationPrice(double calculationPrice) {
		this.calculationPrice = calculationPrice;
	}

}
