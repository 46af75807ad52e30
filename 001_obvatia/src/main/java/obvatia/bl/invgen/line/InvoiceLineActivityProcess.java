/*
 * Keeps lists of InvoiceLineActivity records, one per processing business unit, cost center, year
 * and week, adding each quantity and amount into the matching record or appending a new one. Keyed
 * variants first pick a list out of a map through CostCenterReportProcess (per price, per price
 * with budget and price code, or per product, size and price), then match the same way. Filled
 * records are priced from a net price and then linked to their invoice line. Merging folds the
 * per-price lists back into one list per outer key. The methods keep no state of their own, only
 * the lists and maps passed in.
 */
package obvatia.bl.invgen.line;

import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

/**
 * The split of an invoice line per processing business unit, cost center and week
 * (InvoiceLineActivity records), for textile controlling: summed while the line is built, priced
 * and attached to the line at the end.
 */
@Service
@Scope("prototype")
public class InvoiceLineActivityProcess extends GenericService {

	/** Adds the quantity (and amount) to the record of the business unit, cost center and week. */
	@SuppressWarnings("unchecked")
	public InvoiceLineActivity insertOrUpdateInvoiceLineActivitiesPerProcBU(List lines, BusinessUnit processBU, CostCenter costCenter,
			int year, int week, double quantity, double amount) {
		// A null business unit or cost center is matched under ID 0, so it shares a record with an
		// entity whose ID is 0.
		long buID = processBU == null ? 0 : processBU.getID();
		long ccID = costCenter == null ? 0 : costCenter.getID();
		for (Object o : lines) {
			InvoiceLineActivity a = (InvoiceLineActivity) o;
			// A record matches only when all four keys are equal; the first match wins, and since
			// every add checks first, this method never makes two records for one key.
			if (a.getYear() == year && a.getWeek() == week && (a.getProcessingBusinessUnit() == null ? 0 : a.getProcessingBusinessUnit().getID()) == buID
					&& (a.getCostCenter() == null ? 0 : a.getCostCenter().getID()) == ccID) {
				// The quantity is rounded per call before it is added: 1.4 then 1.4 gives 1 + 1 =
				// 2, not Math.round(2.8) = 3.
				a.setBilledQty(a.getBilledQty() + (int) Math.round(quantity));
				// The amount is added unrounded; rounding happens only when the records are
				// priced.
				a.setAmount(a.getAmount() + amount);
				return a;
			}
		}
		InvoiceLineActivity a = new InvoiceLineActivity();
		a.setProcessingBusinessUnit(processBU);
		a.setCostCenter(costCenter);
		a.setYear(year);
		a.setWeek(week);
		a.setBilledQty((int) Math.round(quantity));
		a.setAmount(amount);
		// The new record goes into the caller's list, which therefore must accept additions.
		lines.add(a);
		return a;
	}

	public InvoiceLineActivity insertOrUpdateInvoiceLineActivitiesPerProcBU(List lines, BusinessUnit processBU, CostCenter costCenter,
			int year, int week, double quantity) {
		return insertOrUpdateInvoiceLineActivitiesPerProcBU(lines, processBU, costCenter, year, week, quantity, 0.0);
	}

	/** As above; a credit quantity counts negative. */
	public InvoiceLineActivity insertOrUpdateInvoiceLineActivitiesPerProcBU(List lines, BusinessUnit processBU, CostCenter costCenter,
			int year, int week, double quantity, boolean credit) {
		// A credit of 3 is stored as -3; halves round up, so a credit of 2.5 adds Math.round(-2.5)
		// = -2.
		return insertOrUpdateInvoiceLineActivitiesPerProcBU(lines, processBU, costCenter, year, week, credit ? -quantity : quantity, 0.0);
	}

	/** As above, for the (ISO) week of the date. */
	public InvoiceLineActivity insertOrUpdateInvoiceLineActivitiesPerProcBU(List lines, BusinessUnit processBU, CostCenter costCenter,
			Date date, double quantity) {
		// Both the year and the week number come from the date through ABSDateUtils; the amount
		// starts at 0.
		return insertOrUpdateInvoiceLineActivitiesPerProcBU(lines, processBU, costCenter, ABSDateUtils.getYearNumberOfWeek(date),
				ABSDateUtils.getWeekNumber(date), quantity, 0.0);
	}

	/** Prices the records like the line: quantity at the net price times the factor, rounded. */
	public double processInvoiceLineActivitiesPerProc(List lines, double price, double discount, int decimals, int sign, double priceFactor) {
		double total = 0;
		for (Object o : lines) {
			InvoiceLineActivity a = (InvoiceLineActivity) o;
			// Each record's amount is replaced, not added to: 3 units at 10.00 with 20 discount
			// and factor 1 give 3 * 10 * 80 / 100 = 24.00, rounded to the decimals and then
			// multiplied by the sign. The total adds the rounded amounts, so it can differ from
			// rounding the sum once.
			a.setAmount(sign * ABSNumberUtils.round(a.getBilledQty() * price * (100.0 - discount) / 100.0 * priceFactor, decimals));
			total += a.getAmount();
		}
		return total;
	}

	public double processInvoiceLineActivitiesPerProc(List lines, double price, double discount, int decimals, boolean roundQuantity,
			int unit, boolean keepAmounts, double priceFactor) {
		if (keepAmounts) {
			// With keepAmounts the summed amounts stay as they are and 0 is returned, not their
			// total.
			return 0;
		}
		if (roundQuantity && unit > 1) {
			for (Object o : lines) {
				InvoiceLineActivity a = (InvoiceLineActivity) o;
				// Integer division rounds each quantity up to a multiple of unit: 7 with unit 5
				// gives (7 + 4) / 5 * 5 = 10, while -7 gives (-3) / 5 * 5 = 0 because Java
				// division truncates toward zero.
				a.setBilledQty((a.getBilledQty() + unit - 1) / unit * unit);
			}
		}
		return processInvoiceLineActivitiesPerProc(lines, price, discount, decimals, 1, priceFactor);
	}

	/** Attaches the records to the invoice line. */
	@SuppressWarnings("unchecked")
	public void createInvoiceLineActivitiesPerProcBU(List lines, InvoiceLine invoiceLine) {
		ArrayList attached = new ArrayList();
		for (Object o : lines) {
			InvoiceLineActivity a = (InvoiceLineActivity) o;
			a.setInvoiceLine(invoiceLine);
			attached.add(a);
		}
		// The line gets a new list holding the same records, so records added to the input list
		// later do not reach it.
		invoiceLine.setAllInvoiceLineActivities(attached);
	}

	/** The records of one cost center. */
	public ArrayList<InvoiceLineActivity> extractILABasedOnCostCenter(List lines, long costCenterID) {
		ArrayList<InvoiceLineActivity> result = new ArrayList<>();
		for (Object o : lines) {
			InvoiceLineActivity a = (InvoiceLineActivity) o;
			// Records without a cost center are selected by passing 0.
			if ((a.getCostCenter() == null ? 0 : a.getCostCenter().getID()) == costCenterID) {
				result.add(a);
			}
		}
		return result;
	}

	/** As insertOrUpdateInvoiceLineActivitiesPerProcBU, into the records of the price (a map of lists per price). */
	public InvoiceLineActivity insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(Map recordsPerPrice, BusinessUnit processBU,
			CostCenter costCenter, Date date, double quantity, double price) {
		// The list of this price is taken from the map by CostCenterReportProcess.listOf, and that
		// list is where matching and appending happen.
		return insertOrUpdateInvoiceLineActivitiesPerProcBU(CostCenterReportProcess.listOf(recordsPerPrice, price), processBU, costCenter,
				date, quantity);
	}

	public InvoiceLineActivity insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(Map recordsPerPrice, BusinessUnit processBU, int year,
			int week, double quantity, double price, double amount, CostCenter costCenter) {
		return insertOrUpdateInvoiceLineActivitiesPerProcBU(CostCenterReportProcess.listOf(recordsPerPrice, price), processBU, costCenter,
				year, week, quantity, amount);
	}

	/** The records per price and budget code (and price code). */
	public InvoiceLineActivity insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(Map recordsPerPriceBudget, BusinessUnit processBU,
			CostCenter costCenter, Date date, double quantity, double price, String budgetCode, String priceCode) {
		return insertOrUpdateInvoiceLineActivitiesPerProcBU(CostCenterReportProcess.listOf(recordsPerPriceBudget,
				CostCenterReportProcess.priceKey(price, budgetCode, priceCode)), processBU, costCenter, date, quantity);
	}

	public InvoiceLineActivity insertOrUpdateInvoiceLineActivitiesPerProcBuHtBudget(Map recordsPerPriceBudget, BusinessUnit processBU,
			int year, int week, double quantity, double deliveredQuantity, double price, String budgetCode, CostCenter costCenter) {
		// Only the quantity is recorded here: the amount starts at 0 and the key is built from
		// price and budget code without a price code.
		return insertOrUpdateInvoiceLineActivitiesPerProcBU(CostCenterReportProcess.listOf(recordsPerPriceBudget, CostCenterReportProcess.priceKey(price, budgetCode, null)),
				processBU, costCenter, year, week, quantity, 0.0);
	}

	/** The records kept per product, size and price. */
	public InvoiceLineActivity insertOrUpdateInvoiceLineActivitiesPeProductSizePrice(Map recordsPerProductSizePrice, BusinessUnit processBU,
			CostCenter costCenter, int year, int week, double quantity, double amount, double price, long productID, long sizeID) {
		// The key is built with the map passed in, and the records are then matched within the
		// list under that key.
		return insertOrUpdateInvoiceLineActivitiesPerProcBU(CostCenterReportProcess.listOf(recordsPerProductSizePrice,
				CostCenterReportProcess.productSizePriceKey(recordsPerProductSizePrice, productID, sizeID, price)), processBU, costCenter,
				year, week, quantity, amount);
	}

	/** The records per price of all sizes, summed per business unit, cost center and week (maps of key -> price -> records). */
	@SuppressWarnings("unchecked")
	public java.util.HashMap mergeInvoiceLineActivitiesLines(Map recordsPerKeyPerPrice) {
		java.util.HashMap merged = new java.util.HashMap();
		for (Object perPrice : recordsPerKeyPerPrice.values()) {
			for (Map.Entry<Object, List> e : ((Map<Object, List>) perPrice).entrySet()) {
				// Records of one outer key are merged across its prices: two records of the same
				// business unit, cost center and week at prices 10 and 12 become one record with
				// their quantities and amounts added.
				List target = CostCenterReportProcess.listOf(merged, e.getKey());
				for (Object o : e.getValue()) {
					InvoiceLineActivity a = (InvoiceLineActivity) o;
					// The stored quantity is already whole, so rounding it again leaves it
					// unchanged.
					insertOrUpdateInvoiceLineActivitiesPerProcBU(target, a.getProcessingBusinessUnit(), a.getCostCenter(), a.getYear(), a.getWeek(),
							a.getBilledQty(), a.getAmount());
				}
			}
		}
		return merged;
	}
}
