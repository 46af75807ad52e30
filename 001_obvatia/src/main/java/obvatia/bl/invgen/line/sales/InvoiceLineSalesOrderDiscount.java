/*
 * Builds negative discount lines through one private helper, addDiscountLine, from three entry
 * points: a scan of the invoice's own lines, a single precalculated discount for a work order
 * line, and an emblem discount split per processing business unit. The scan and the emblem path
 * round each discount to the currency's invoice decimals. Every path skips a zero discount and
 * stamps the percentage on the new line.
 */
package obvatia.bl.invgen.line.sales;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

/**
 * The discount lines of a sales order invoice: a negative sales line for the order's discount
 * percentage of each sales line.
 */
@Service
@Scope("prototype")
public class InvoiceLineSalesOrderDiscount extends AbstractInvoiceLineGenerator {

	public static final String CODE = "DISCOUNT";

	public InvoiceLineSalesOrderDiscount() {
		super(InvoiceLine.SALES_INVOICE_LINE_TYPE, 0);
	}

	/** A discount line for each sales line of the invoice that carries a discount percentage. */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(invoiceLineType)) {
			return;
		}
		// Candidates are gathered before any discount line is made, and the DISCOUNT code test
		// keeps a discount line, which carries a percentage too, from being discounted again.
		List<InvoiceLine> salesLines = new ArrayList<>();
		for (Object o : invoiceHeader.getInvoiceLines()) {
			InvoiceLine line = (InvoiceLine) o;
			if (line.getInvoiceLineType() != null && line.getInvoiceLineType().getType() == invoiceLineType
					&& line.getDiscountPercentage() > 0.0 && !CODE.equals(line.getCode())) {
				salesLines.add(line);
			}
		}
		for (InvoiceLine line : salesLines) {
			// Example: amount 250.00 at 10 percent with 2 decimals gives 25.00, booked as -25.00.
			double discount = ABSNumberUtils.round(line.getAmount() * line.getDiscountPercentage() / 100.0,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			addDiscountLine(invoiceHeader, line.getDescription(), discount, line.getDiscountPercentage(),
					invoiceHeader.getInvoiceBusinessUnit().getID());
		}
	}

	/** The discount (already calculated) of one sales order line. */
	public void generateDiscountLines(InvoiceHeader invoiceHeader, ArrayList<?> costCenterReportLines, ArrayList<?> costCenterInvoiceLines,
			WorkOrderLine wol, double calculatedDiscount, InvoiceLine salesLine) {
		// The discount is not recalculated, and the percentage stamped on the line is the work
		// order's, not the sales line's.
		addDiscountLine(invoiceHeader, salesLine.getDescription(), calculatedDiscount, wol.getWorkOrder().getDiscountPercentage(),
				invoiceHeader.getInvoiceBusinessUnit().getID());
	}

	/** The discount of the emblems of one sales order line, per processing business unit. */
	public void generateDiscountLinesEmblem(InvoiceHeader invoiceHeader, ArrayList<?> costCenterReportLines,
			ArrayList<?> costCenterInvoiceLines, WorkOrderLine wol, Map<Long, Double> amountPerProcessBU) {
		double percentage = wol.getWorkOrder().getDiscountPercentage();
		if (percentage <= 0.0) {
			return;
		}
		// One line per business unit: 40.00 and 60.00 at 5 percent give -2.00 and -3.00, each
		// booked on its own unit ID.
		for (Map.Entry<Long, Double> e : amountPerProcessBU.entrySet()) {
			double discount = ABSNumberUtils.round(e.getValue() * percentage / 100.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			addDiscountLine(invoiceHeader, res.getString("Emblem"), discount, percentage, e.getKey());
		}
	}

	private void addDiscountLine(InvoiceHeader invoiceHeader, String description, double discount, double percentage, long businessUnitID) {
		// A discount that rounds to zero, such as 0.04 at 10 percent with 2 decimals, adds no
		// line.
		if (discount == 0.0) {
			return;
		}
		InvoiceLine line = createVariousInvoiceLine(invoiceHeader, CODE, res.getString("Discount") + " " + description, -discount, 0.0,
				true, null, null, null, -discount, null, null, businessUnitID, 0.0, 0.0);
		line.setDiscountPercentage(percentage);
	}
}
