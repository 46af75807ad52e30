package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.PlantInvoiceLineType;

/**
 * The invoice line types of a plant in their sequence (table PLANTINVOICELINETYPE).
 */
@Repository
public class PDPlantInvoiceLineType extends BillingMappedPD<PlantInvoiceLineType> implements IPDPlantInvoiceLineType {

	/**
	 * Maps PlantInvoiceLineType through the billing-mapped superclass and adds no queries of its
	 * own.
	 */
	public PDPlantInvoiceLineType() {
		super(PlantInvoiceLineType.class);
	}
}
