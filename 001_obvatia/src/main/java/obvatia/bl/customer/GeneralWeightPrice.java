package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.product.WeighingCategory;

/**
 * General weight price.
 */
public class GeneralWeightPrice extends GenericPrice {

	private WeighingCategory weighingCategory;

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}
}
