package obvatia.bl.invgen.line.wash;

import java.util.ArrayList;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.util.ABSDateUtils;

/**
 * Base of the wash lines made per wearer inventory (leased garments, wash on wearer level).
 */
public abstract class AbstractInvoiceLineWashPerWearer extends AbstractInvoiceLineGenerator {

	protected AbstractInvoiceLineWashPerWearer() {
		super(InvoiceLine.WASH_INVOICE_LINE_TYPE, InvoiceLineWashGenerator.COGLOG);
	}

	/**
	 * Per wearer inventory of the product line: garments in circulation (leased, COG or all) times
	 * the changes per week times the weeks of the invoice period, billed at the price.
	 */
	protected void generatePerWearer(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
			ArrayList<?> wearerInventories, int cogLog, double price, double discount, TaxGroup taxGroup, boolean lease) {
		// At least one week is counted, even when the period gives 0 weeks.
		int weeks = Math.max(1, ABSDateUtils.getNoWeeksInBetween(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()));
		for (Object o : wearerInventories == null ? new ArrayList<>() : wearerInventories) {
			WearerInventory wi = (WearerInventory) o;
			// An inventory is skipped if it has no product or another product. It is also skipped
			// if it has another size, unless the product line's size code is "*"; an inventory
			// without a size is kept.
			if (wi.getProduct() == null || wi.getProduct().getID() != plpc.getProduct().getID()
					|| (!"*".equals(plpc.getSizeDefinition().getCode()) && wi.getSizeDefinition() != null
							&& wi.getSizeDefinition().getID() != plpc.getSizeDefinition().getID())) {
				continue;
			}
			// Lease uses the lease circulation. Otherwise COG uses the COG circulation, and
			// anything else uses the whole circulation.
			int garments = lease ? wi.getCircInvLease() : cogLog == InvoiceLineWashGenerator.COG ? wi.getCircInvCOG() : wi.getCircInventory();
			// At least one change per week is counted. For example, 5 garments × 2 changes × 4
			// weeks gives 40 washes.
			double washes = (double) garments * Math.max(1, wi.getChangesPerWeek()) * weeks;
			if (washes == 0) {
				continue;
			}
			// The size is taken from the wearer inventory, or from the product line when the
			// inventory has none.
			InvoiceLineProduct line = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), wi.getSizeDefinition() != null ? wi.getSizeDefinition()
					: plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
					plpc.getSoilCountMethod(), price, discount, washes, washes, garments, 0, 0, 0, null, plpc, 0, 0);
			line.setWearerEmployment(wi.getWearerEmployment());
			// A null tax group leaves the line's own tax group.
			if (taxGroup != null) {
				line.setTaxGroup(taxGroup);
			}
		}
	}
}
