package obvatia.bl.invgen.line.wash;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Wash lines of leased garments, per wearer inventory: each wearer's leased garments in
 * circulation times their changes per week, for the weeks of the invoice period, at the wash price.
 */
@Service
@Scope("prototype")
public class InvoiceLineWashLease extends AbstractInvoiceLineWashPerWearer {

	/** One wash line per wearer inventory of the product line (leased garments in circulation). */
	public void doGenerate(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, ArrayList<?> wearerInventories, TaxGroup taxGroup,
			HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException {
		// Takes the price and discount at index 1, the same index the periodical wash lines use.
		// The wearer inventories are passed in here rather than read from the customer's
		// collection.
		generatePerWearer(plpc, invoiceHeader, wearerInventories, InvoiceLineWashGenerator.LOG, plpc.getCurrentPriceValue(1),
				plpc.getCurrentDiscountValue(1), taxGroup, true);
	}
}
