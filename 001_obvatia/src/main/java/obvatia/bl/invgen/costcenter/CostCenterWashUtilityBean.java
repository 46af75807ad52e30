package obvatia.bl.invgen.costcenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceLineActivity;

/**
 * The cost center report of wash lines: the records kept per size and price merged into records
 * per price, and the free quantity of a product line taken off them.
 */
@Service
@Scope("prototype")
public class CostCenterWashUtilityBean extends GenericService {

	private CostCenterReportProcess ccrp;

	/** The records per price of all sizes, summed per cost center and week (maps of key -> price -> records). */
	@SuppressWarnings("unchecked")
	public HashMap mergeCostCenterReportLines(Map recordsPerKeyPerPrice) {
		HashMap merged = new HashMap();
		for (Object perPrice : recordsPerKeyPerPrice.values()) {
			for (Map.Entry<Object, List> e : ((Map<Object, List>) perPrice).entrySet()) {
				List target = CostCenterReportProcess.listOf(merged, e.getKey());
				for (Object o : e.getValue()) {
					CostCenterReport r = (CostCenterReport) o;
					ccrp.insertOrUpdateCostCenterReport(target, r.getCostCenter(), r.getYear(), r.getWeek(), r.getQuantity(), r.getAmount());
				}
			}
		}
		return merged;
	}

	/** Takes the free quantity off every week (the cheapest price first). */
	public void removeQuantityPerWeek(Map reportPerPrice, Map invoicePerPrice, Map activitiesPerPrice, double freeQuantity) {
		Map<String, Double> freeLeftPerWeek = new HashMap<>();
		// Prices ascend, so the free quantity comes off the cheapest records first and the dearer
		// ones stay billed.
		for (Double price : sortedPrices(reportPerPrice)) {
			for (Object o : (List) reportPerPrice.get(price)) {
				CostCenterReport r = (CostCenterReport) o;
				// Year and week are joined so the same week number in two years keeps its own free
				// quantity.
				String week = r.getYear() + "/" + r.getWeek();
				// Each week starts with the full free quantity. With 10 free and one week holding
				// 6 at price 1.0 and 8 at 2.0, 6 is taken and then 4, leaving 0 and 4.
				double left = freeLeftPerWeek.getOrDefault(week, freeQuantity);
				double taken = Math.min(left, r.getQuantity());
				// The quantity is rounded back to whole pieces, but the free quantity left goes
				// down by the unrounded amount.
				r.setQuantity((int) Math.round(r.getQuantity() - taken));
				freeLeftPerWeek.put(week, left - taken);
				removeFromSplit(invoicePerPrice, activitiesPerPrice, price, taken);
			}
		}
	}

	/** Takes the free quantity off once for the invoice (the cheapest price and earliest weeks first). */
	public void removeQuantityPerInvoice(Map reportPerPrice, Map invoicePerPrice, Map activitiesPerPrice, double freeQuantity) {
		double left = freeQuantity;
		for (Double price : sortedPrices(reportPerPrice)) {
			for (Object o : (List) reportPerPrice.get(price)) {
				CostCenterReport r = (CostCenterReport) o;
				// One free quantity serves all weeks. Once it is used up, taken is 0 and the later
				// records stay as they are.
				double taken = Math.min(left, r.getQuantity());
				r.setQuantity((int) Math.round(r.getQuantity() - taken));
				left -= taken;
				removeFromSplit(invoicePerPrice, activitiesPerPrice, price, taken);
			}
		}
	}

	private static List<Double> sortedPrices(Map perPrice) {
		List<Double> prices = new ArrayList<>();
		for (Object k : perPrice.keySet()) {
			prices.add(((Number) k).doubleValue());
		}
		prices.sort(null);
		return prices;
	}

	/**
	 * The same quantity comes off the invoice lines and, separately, off the activities, each in
	 * list order. Any part the lines cannot hold is dropped. A null map, or a price without a
	 * list, is skipped.
	 */
	private static void removeFromSplit(Map invoicePerPrice, Map activitiesPerPrice, Double price, double quantity) {
		double left = quantity;
		if (invoicePerPrice != null && invoicePerPrice.get(price) != null) {
			for (Object o : (List) invoicePerPrice.get(price)) {
				CostCenterInvoiceLine l = (CostCenterInvoiceLine) o;
				double taken = Math.min(left, l.getQuantity());
				l.setQuantity(l.getQuantity() - taken);
				left -= taken;
			}
		}
		// The activities split the same quantity independently, so the count starts over.
		left = quantity;
		if (activitiesPerPrice != null && activitiesPerPrice.get(price) != null) {
			for (Object o : (List) activitiesPerPrice.get(price)) {
				InvoiceLineActivity a = (InvoiceLineActivity) o;
				double taken = Math.min(left, a.getBilledQty());
				a.setBilledQty((int) Math.round(a.getBilledQty() - taken));
				left -= taken;
			}
		}
	}
}
