/*
 * Turns the records of one product line at one price into an invoice product line. The records are
 * processed at the price, discount and finishing factor to give quantity and amount, and the line
 * takes its type, tax and turnover groups from the current generator's invoice entities. It is
 * then numbered, appended to the invoice header, and marks the shared InvoiceEntitiesWash as
 * having made a line. generateWASHorSALESInvoiceLines only decides between wash and sales and
 * delegates to generateLine.
 */
package obvatia.bl.invgen.line.wash;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.line.InvoiceLineActivityProcess;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

/**
 * Makes one wash (or, for products sold, sales) line of a product line from its records per cost
 * center at one price: the records are priced, the line gets their quantity and amount and keeps
 * them.
 */
@Service
@Scope("prototype")
public class InvoiceLineWash extends GenericService {

	/** Invoice line types of wash and sales lines. */
	private static final int WASH = 2, SALES = 5;

	private CostCenterReportProcess ccrp;
	private CostCenterInvoiceLineProcess ccil;
	private InvoiceLineActivityProcess ilap;

	/**
	 * The wash line of the records (a sales line for goods that are sold, not washed: merchandise
	 * type 3 or charged for cost of goods only, 4).
	 */
	public InvoiceLineProduct generateWASHorSALESInvoiceLines(InvoiceHeader invoiceHeader, InvoiceEntitiesWash iew, ProductListPerCustomer plpc,
			boolean createWashNoDelivery, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, ArrayList invoiceLineActivities,
			double price, double discount, String budgetCode, String pnReference) throws ServerArchipelException {
		// Example: merchandise type 3 with any COG setting, or any type with setting 4, becomes a
		// sales line.
		boolean sales = plpc.getProduct().getTypeOfMerchandise() == 3 || plpc.getChargeWashesOnlyForCOG() == 4;
		return generateLine(invoiceHeader, iew, plpc, sales, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivities, price,
				discount, budgetCode, pnReference);
	}

	/**
	 * The line of the records at the price less the discount (percentage); with
	 * <code>sales</code> a sales line. A price of -999 (none found) gives no line.
	 */
	@SuppressWarnings("unchecked")
	public InvoiceLineProduct generateLine(InvoiceHeader invoiceHeader, InvoiceEntitiesWash iew, ProductListPerCustomer plpc,
			boolean sales, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, ArrayList invoiceLineActivities, double price,
			double discount, String budgetCode, String pnReference) throws ServerArchipelException {
		// The generator running now supplies the log, the line types and the line counters.
		AbstractCustomerInvoiceGenerator<?> custInvGen = AbstractCustomerInvoiceGenerator.getCurrent();
		// A missing price returns null without touching the invoice or the created flag, so
		// callers get null for no line.
		if (price == -999.0) {
			custInvGen.write_warningLOG("\t\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": no price for product "
					+ plpc.getProduct().getCode());
			return null;
		}
		InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		// A finishing method with factor 0, or no finishing method, counts as factor 1.
		double factor = plpc.getFinishingMethod() != null && plpc.getFinishingMethod().getPriceFactor() != 0 ? plpc.getFinishingMethod().getPriceFactor() : 1;
		// Records are processed at two decimals more than the currency uses; the quantity stays as
		// processed and only the amount is rounded below, e.g. with 2 decimals 12.3456 becomes
		// 12.35.
		double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, discount, decimals + 2, factor);
		double amount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, discount, decimals + 2, 1, factor);
		if (invoiceLineActivities != null) {
			ilap.processInvoiceLineActivitiesPerProc(invoiceLineActivities, price, discount, decimals + 2, 1, factor);
		}
		// The type may be null when the invoice entities lack it; the line then is not subject to
		// the minimum and gets no tax or turnover group.
		InvoiceLineType type = invoiceEntities.getInvoiceLineTypes().get(sales ? SALES : WASH);
		InvoiceLineProduct line = new InvoiceLineProduct();
		line.setInvoiceHeader(invoiceHeader);
		line.setInvoiceLineType(type);
		line.setSubjectToMinimum(type != null && type.isIncludeInMinimumCalc());
		if (type != null) {
			line.setTaxGroup(type.getTaxGroup());
			line.setTurnoverGroup(type.getTurnoverGroup());
		}
		line.setProductListPerCustomer(plpc);
		line.setProduct(plpc.getProduct());
		line.setSizeDefinition(plpc.getSizeDefinition());
		line.setFinishingMethod(plpc.getFinishingMethod());
		line.setCode(plpc.getCustomCode() != null ? plpc.getCustomCode() : plpc.getProduct().getCode());
		line.setDescription(plpc.getCustomDescription() != null ? plpc.getCustomDescription() : plpc.getProduct().getStrDescription());
		line.setBillingMethod(plpc.getBillingMethod());
		line.setPrice(price);
		line.setDiscountPercentage(discount);
		// The line stores the factor as a whole number, e.g. 1.5 is kept as 2.
		line.setPriceFactor((int) Math.round(factor));
		line.setBilledQty(quantity);
		line.setDeliveredQty(quantity);
		line.setAmount(ABSNumberUtils.round(amount, decimals));
		line.setExtend(true);
		line.setBudgetCode(budgetCode);
		line.setPnReference(pnReference);
		line.setAllCostCenterReportLines(costCenterReportLines);
		line.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		if (invoiceLineActivities != null) {
			// Activities are tied to the line only after all its fields are set.
			ilap.createInvoiceLineActivitiesPerProcBU(invoiceLineActivities, line);
		}
		// Each line draws the next dummy ID and line number from the shared counters before it
		// joins the invoice.
		line.setTemporarDummyID(invoiceEntities.getAndIncrementCrtTemporarDummyID());
		line.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invoiceHeader.getInvoiceLines().add(line);
		iew.setInvoiceLineCreated(true);
		return line;
	}
}
