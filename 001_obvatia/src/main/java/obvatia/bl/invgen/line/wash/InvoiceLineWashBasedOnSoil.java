package obvatia.bl.invgen.line.wash;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.billing.ObjectKeyValueForSDL;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.product.SizeDefinition;

/**
 * Wash lines based on the soiled (counted) quantities instead of the deliveries: the soiled
 * quantity counted on site is booked on the cost center, per size and distribution point and
 * per price, as the deliveries are otherwise.
 */
@Service
@Scope("prototype")
public class InvoiceLineWashBasedOnSoil extends GenericService {

	private CostCenterReportProcess ccrp;
	private CostCenterInvoiceLineProcess ccil;

	/**
	 * Books the soiled quantity of one run of on-site counts on the cost center at the price
	 * (-999: no price found, nothing booked). True when a quantity was booked.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean prepareWashBasedOnSoil(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, CostCenter costCenter,
			ProductListPerCustomer plpc, DistributionPoint distributionPoint, int qtySoiled, int deliveredQty, SizeDefinition sizeDefinition,
			HashMap costCenterReportLinesPerPricePerSize, HashMap costCenterInvoiceLinesPerPricePerSize, Date inventoryDate, double price,
			ArrayList<CostCenter> distinctCostCenters) {
		// A missing price or a zero soiled count books nothing; the maps and the list of cost
		// centers stay unchanged.
		if (price == -999.0 || qtySoiled == 0) {
			customerInvoiceGenerator.write_debugMessage(4, "Wash based on soil: nothing to book for " + plpc.getProduct().getCode()
					+ " on " + inventoryDate + " (soiled " + qtySoiled + ", price " + price + ")");
			return false;
		}
		ObjectKeyValueForSDL key = new ObjectKeyValueForSDL(sizeDefinition, distributionPoint);
		// The price maps are created on first use per size and distribution point, so later counts
		// for the same pair add to the same map.
		HashMap report = (HashMap) costCenterReportLinesPerPricePerSize.computeIfAbsent(key, k -> new HashMap<>());
		HashMap invoice = (HashMap) costCenterInvoiceLinesPerPricePerSize.computeIfAbsent(key, k -> new HashMap<>());
		ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(report, costCenter, inventoryDate, qtySoiled, price, "", "");
		// The delivered quantity is passed along with the soiled one, which is the quantity
		// booked.
		ccil.insertOrUpdateCostCenterInvoiceHTBudget(invoice, costCenter, qtySoiled, price, deliveredQty, true, false, 0.0, "", "");
		// The list is kept without duplicates, going by the cost center's equals.
		if (!distinctCostCenters.contains(costCenter)) {
			distinctCostCenters.add(costCenter);
		}
		return true;
	}
}
