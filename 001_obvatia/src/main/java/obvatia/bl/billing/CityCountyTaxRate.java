package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object CityCountyTaxRate.
 */
public class CityCountyTaxRate extends PersistentObject {

	private static final long serialVersionUID = 1L;

}
