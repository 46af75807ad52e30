/*
 * Makes the auto replacement line that follows a rent line. It reads the product's auto
 * replacement percentage through pdProduct and applies it to the billed quantity of a rent line
 * that already exists. It then builds a product line priced with price type 3 and adds it to the
 * invoice header under the next line number. It returns null when the line type is not defined or
 * when the rounded quantity is not positive, and in those cases nothing is added.
 */
package obvatia.bl.invgen.line.rent;

import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ServerArchipelException;

/**
 * Auto replacement charged on rent (source method 4): the product's auto replacement percentage
 * of the rented quantity, at the replacement price of the product line, as an auto replacement
 * line (type 8).
 */
@Service
@Scope("prototype")
public class InvoiceLineRentAutoReplacement extends AbstractInvoiceLineGenerator {

	private IPDProduct pdProduct;

	public InvoiceLineRentAutoReplacement() {
		super(8, 0);
	}

	public InvoiceLineProduct doProcessBasedOnRent(ProductListPerCustomer plpc, InvoiceLineProduct rentLine, InvoiceEntities invoiceEntities,
			List<SpecialCharge> specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(invoiceLineType)) {
			return null;
		}
		double percentage = pdProduct.getAutoReplacementPercentage(plpc.getProduct().getID());
		// Math.round rounds half up to a whole number. For example, 37 billed at 5% gives 1.85,
		// which becomes 2. At 9 billed and 5%, the result is 0.45, which becomes 0, so no line is
		// made.
		double quantity = Math.round(rentLine.getBilledQty() * percentage / 100.0);
		// Zero and negative results, for example from a negative billed quantity on a credit rent
		// line, produce no line.
		if (quantity <= 0) {
			return null;
		}
		custInvGen.write_debugMessage(3, "Auto replacement on rent: " + percentage + "% of " + rentLine.getBilledQty() + " = " + quantity);
		InvoiceLineProduct line = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
				plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
				plpc.getCurrentPriceValue(3), plpc.getCurrentDiscountValue(3), 0, quantity, 0, rentLine.isExtend(), null, specialCharges,
				custSpecChargeAmounts, plpc.getCurrentPriceValue(3), true, plpc.getProcessBU_ID(), plpc, false);
		// The line number is taken only after the line exists, so a skipped line does not use up a
		// number.
		line.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invoiceHeader.getInvoiceLines().add(line);
		return line;
	}
}
