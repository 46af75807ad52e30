package obvatia.bl.invgen.line.wash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;

/**
 * Wash lines on wearer level (LOG and COG garments billed separately): per wearer inventory of the
 * product line, its garments in circulation times the changes per week for the weeks of the period.
 */
@Service
@Scope("prototype")
public class InvoiceLineWashPerWearer extends AbstractInvoiceLineWashPerWearer {

	/** One wash line per wearer of the product line, of its LOG (or COG, per checkCOG) garments at the price less the discount. */
	public void doGenerate(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, ArrayList<PackingNote> deliveryNotes, int checkCOG,
			double price, double discount, TaxGroup taxGroup, HashMap<SpecialCharge, Double> custSpecChargeAmounts, List<SpecialCharge> specialCharges)
			throws ServerArchipelException {
		// Set before generating so it applies to this run. It stays on this prototype bean until
		// the next call.
		invoiceLineSubType = checkCOG;
		generatePerWearer(plpc, invoiceHeader,
				custInvGen.getInitialCollection(CustomerCollection.WEARERINVENTORIES_FOR_WASH), checkCOG, price, discount, taxGroup, false);
	}
}
