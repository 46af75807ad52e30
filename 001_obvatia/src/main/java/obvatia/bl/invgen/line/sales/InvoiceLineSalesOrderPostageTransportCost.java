/*
 * Adds at most one postage and transport line per call, with the same stops as the handling
 * charge: an undefined line type, an invoice without lines, no POSTAGE charge for the customer, or
 * a zero amount on the invoice date. Any stop changes nothing.
 */
package obvatia.bl.invgen.line.sales;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.exceptions.ServerArchipelException;

/**
 * The postage and transport cost line of a sales order invoice: the amount of the customer's special charge
 * "POSTAGE" active on the invoice date, once per invoice that has sales lines.
 */
@Service
@Scope("prototype")
public class InvoiceLineSalesOrderPostageTransportCost extends AbstractInvoiceLineGenerator {

	public static final String CHARGE_CODE = "POSTAGE";

	private IPDCustomerSpecialCharge pdCustomerSpecialCharge;

	public InvoiceLineSalesOrderPostageTransportCost() {
		super(16, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Lines already present of any kind count, so running after the generators that fill the
		// invoice matters.
		if (!isInvoiceLineTypeDefined(invoiceLineType) || invoiceHeader.getInvoiceLines().isEmpty()) {
			return;
		}
		CustomerSpecialCharge charge = pdCustomerSpecialCharge.getCustomerSpecialCharge(invoiceHeader.getCustomer().getID(), CHARGE_CODE);
		if (charge == null) {
			return;
		}
		double amount = charge.getActiveAmount(invoiceHeader.getInvoiceDate());
		if (amount == 0.0) {
			return;
		}
		custInvGen.write_debugMessage(2, "CREATE postage and transport cost LINE " + amount);
		// The tax group comes from the charge and the business unit from the invoice, and the
		// amount fills both amount positions.
		createVariousInvoiceLine(invoiceHeader, CHARGE_CODE, res.getString("PostageTransportCost"), amount, 0.0, true,
				charge.getTaxGroup(), null, null, amount, null, null, invoiceHeader.getInvoiceBusinessUnit().getID(), 0.0, 0.0);
	}
}
