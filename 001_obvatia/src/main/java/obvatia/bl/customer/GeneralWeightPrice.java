/*
 * Holds a general price per weighing category, with the amount, dates and price list inherited
 * from GenericPrice.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.product.WeighingCategory;

/**
 * General weight price.
 */
public class GeneralWeightPrice extends GenericPrice {

	/**
	 * Null until setWeighingCategory runs.
	 */
	private WeighingCategory weighingCategory;

	public GeneralWeightPrice() {
	}

	public GeneralWeightPrice(long id) {
		super(id);
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}
}
