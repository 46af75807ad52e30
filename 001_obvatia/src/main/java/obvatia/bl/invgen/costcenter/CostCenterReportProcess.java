package obvatia.bl.invgen.costcenter;

import java.util.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.garment.ProductSizePrice;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

/**
 * The cost center report of invoice lines: the billed quantity of a line split per cost center and
 * week (CostCenterReport records), summed up while the line is built and priced at the end.
 */
@Service
@Scope("prototype")
public class CostCenterReportProcess extends GenericService {

	/** Adds the quantity (and amount) to the record of the cost center and week, made when missing. */
	@SuppressWarnings("unchecked")
	public CostCenterReport insertOrUpdateCostCenterReport(List lines, CostCenter costCenter, int year, int week, double quantity,
			double amount) {
		// One record per year, week and cost center. The quantity is rounded to an int on each
		// call (2.5 gives 3), and the amount is added unrounded.
		for (Object o : lines) {
			CostCenterReport r = (CostCenterReport) o;
			if (r.getYear() == year && r.getWeek() == week && sameCostCenter(r.getCostCenter(), costCenter)) {
				r.setQuantity(r.getQuantity() + (int) Math.round(quantity));
				r.setAmount(r.getAmount() + amount);
				return r;
			}
		}
		CostCenterReport r = new CostCenterReport();
		r.setCostCenter(costCenter);
		r.setYear(year);
		r.setWeek(week);
		r.setQuantity((int) Math.round(quantity));
		r.setAmount(amount);
		lines.add(r);
		return r;
	}

	public CostCenterReport insertOrUpdateCostCenterReport(List lines, CostCenter costCenter, int year, int week, double quantity) {
		return insertOrUpdateCostCenterReport(lines, costCenter, year, week, quantity, 0.0);
	}

	/** As above, for the week of the date. */
	public CostCenterReport insertOrUpdateCostCenterReport(List lines, CostCenter costCenter, Date date, double quantity) {
		// Year and week are taken from the same week numbering, so a week that spans the new year
		// stays one record.
		return insertOrUpdateCostCenterReport(lines, costCenter, yearOf(date), weekOf(date), quantity, 0.0);
	}

	/**
	 * Prices the records: each amount is its quantity at the price less the discount percentage,
	 * times the price factor, rounded to the decimals. Returns the total quantity.
	 */
	public double processCostCenterReport(List lines, double price, double discount, int decimals, double priceFactor) {
		double total = 0;
		for (Object o : lines) {
			CostCenterReport r = (CostCenterReport) o;
			// 12 at 0.85 with 10% discount and factor 1 gives 9.18. The method returns the total
			// quantity; getTotalAmountCostCenterReport gives the amounts.
			r.setAmount(ABSNumberUtils.round(r.getQuantity() * price * (100.0 - discount) / 100.0 * priceFactor, decimals));
			total += r.getQuantity();
		}
		return total;
	}

	/** As above; with <code>roundQuantity</code> the quantity is first rounded up to a multiple of the unit. */
	public double processCostCenterReport(List lines, double price, double discount, int decimals, boolean roundQuantity, int unit,
			double priceFactor) {
		// A unit of 0 or 1 leaves quantities as they are, and skipping it avoids dividing by zero.
		if (roundQuantity && unit > 1) {
			for (Object o : lines) {
				CostCenterReport r = (CostCenterReport) o;
				// Integer round up, which changes the stored quantities: 7 with unit 5 gives 10,
				// and 10 stays 10. Java's division truncates toward zero, so -7 gives 0.
				r.setQuantity((r.getQuantity() + unit - 1) / unit * unit);
			}
		}
		return processCostCenterReport(lines, price, discount, decimals, priceFactor);
	}

	public double processCostCenterReport(List lines, double price, double discount, int decimals, boolean roundQuantity, int unit,
			boolean keepAmounts) {
		// With keepAmounts the amounts are not touched and no rounding is applied; only the
		// quantity total is returned.
		return keepAmounts ? getTotalQuantityCostCenterReport(lines)
				: processCostCenterReport(lines, price, discount, decimals, roundQuantity, unit, 1.0);
	}

	public double processCostCenterReport(List lines, double price, double discount, int decimals, boolean roundQuantity, int unit,
			boolean keepAmounts, boolean negative, double priceFactor) {
		double total = keepAmounts ? getTotalQuantityCostCenterReport(lines)
				: processCostCenterReport(lines, price, discount, decimals, roundQuantity, unit, priceFactor);
		// Applied after pricing or keeping, so every amount ends up zero or below whatever its
		// sign was.
		if (negative) {
			for (Object o : lines) {
				CostCenterReport r = (CostCenterReport) o;
				r.setAmount(-Math.abs(r.getAmount()));
			}
		}
		return total;
	}

	public double getTotalAmountCostCenterReport(List lines) {
		double total = 0;
		for (Object o : lines) {
			total += ((CostCenterReport) o).getAmount();
		}
		return total;
	}

	public int getTotalQuantityCostCenterReport(List lines) {
		// An int sum, matching the int quantities of the records.
		int total = 0;
		for (Object o : lines) {
			total += ((CostCenterReport) o).getQuantity();
		}
		return total;
	}

	/** The records of one cost center. */
	public ArrayList<CostCenterReport> extractCostCenterReport(List lines, long costCenterID) {
		ArrayList<CostCenterReport> result = new ArrayList<>();
		for (Object o : lines) {
			CostCenterReport r = (CostCenterReport) o;
			// Records without a cost center are found with ID 0.
			if ((r.getCostCenter() == null ? 0 : r.getCostCenter().getID()) == costCenterID) {
				result.add(r);
			}
		}
		return result;
	}

	/** Books a line without records of its own on the cost center, in its week (the current week by default). */
	@SuppressWarnings("unchecked")
	public void createDefaultCostCenterRecords(InvoiceLine invoiceLine, CostCenter costCenter, int year, int week) {
		ArrayList lines = new ArrayList();
		// The insert adds no amount, so the line's amount is set on the single record afterwards.
		// The billed quantity is rounded to an int.
		CostCenterReport r = insertOrUpdateCostCenterReport(lines, costCenter, year, week, invoiceLine.getBilledQty());
		r.setAmount(invoiceLine.getAmount());
		// Replaces whatever report records the line had.
		invoiceLine.setAllCostCenterReportLines(lines);
		invoiceLine.setCostCenter(costCenter);
	}

	public void createDefaultCostCenterRecords(InvoiceLine invoiceLine, CostCenter costCenter) {
		Date today = new Date(System.currentTimeMillis());
		createDefaultCostCenterRecords(invoiceLine, costCenter, yearOf(today), weekOf(today));
	}

	/**
	 * A null cost center and one with ID 0 count as the same.
	 */
	static boolean sameCostCenter(CostCenter a, CostCenter b) {
		return (a == null ? 0 : a.getID()) == (b == null ? 0 : b.getID());
	}

	/** The year of the (ISO) week of the date, as the status quo and the rent lines count weeks. */
	static int yearOf(java.util.Date date) {
		return ABSDateUtils.getYearNumberOfWeek(date);
	}

	static int weekOf(java.util.Date date) {
		return ABSDateUtils.getWeekNumber(date);
	}

	/** The list of the map under the key, made when missing. */
	@SuppressWarnings("unchecked")
	public static List listOf(Map map, Object key) {
		// The map must accept new entries; a key mapped to null also gets a fresh list.
		return (List) map.computeIfAbsent(key, k -> new ArrayList());
	}

	/** The key of a product, size and price: the key already in the map that has them, else a new one. */
	public static ProductSizePrice productSizePriceKey(Map map, long productID, long sizeID, double price) {
		// Linear scan, so an existing key object is reused. Prices must be exactly equal as
		// doubles. A new key is not put in the map here; listOf adds it.
		for (Object k : map.keySet()) {
			ProductSizePrice psp = (ProductSizePrice) k;
			if (psp.getProduct_ID() == productID && psp.getSizeDefinition_ID() == sizeID && psp.getPrice() == price) {
				return psp;
			}
		}
		ProductSizePrice psp = new ProductSizePrice();
		psp.setProduct_ID(productID);
		psp.setSizeDefinition_ID(sizeID);
		psp.setPrice(price);
		return psp;
	}

	/** As insertOrUpdateCostCenterReport, into the records of the price (a map of lists per price). */
	public CostCenterReport insertOrUpdateCostCenterReportHT(Map recordsPerPrice, CostCenter costCenter, int year, int week, double quantity,
			double amount, double price) {
		return insertOrUpdateCostCenterReport(listOf(recordsPerPrice, price), costCenter, year, week, quantity, amount);
	}

	/** As above, the records kept per product, size and price. */
	public CostCenterReport insertOrUpdateCostCenterReportHT(Map recordsPerProductSizePrice, CostCenter costCenter, int year, int week,
			double quantity, double amount, double price, long productID, long sizeID) {
		return insertOrUpdateCostCenterReport(listOf(recordsPerProductSizePrice,
				productSizePriceKey(recordsPerProductSizePrice, productID, sizeID, price)), costCenter, year, week, quantity, amount);
	}

	/** As above, for the week of the date; with <code>addAmount</code> the amount at the price is added too. */
	public CostCenterReport insertOrUpdateCostCenterReportHT(Map recordsPerPrice, CostCenter costCenter, Date date, double quantity,
			double price, boolean addAmount, double priceFactor) {
		// A price factor of 0 counts as 1, so 4 at 2.50 adds 10.00. The amount is not rounded.
		return insertOrUpdateCostCenterReport(listOf(recordsPerPrice, price), costCenter, yearOf(date), weekOf(date), quantity,
				addAmount ? quantity * price * (priceFactor == 0 ? 1 : priceFactor) : 0.0);
	}

	/** The records per budget code (textile budget management). */
	public CostCenterReport insertOrUpdateCostCenterReportBudget(Map recordsPerBudget, CostCenter costCenter, int year, int week,
			double quantity, String budgetCode) {
		return insertOrUpdateCostCenterReport(listOf(recordsPerBudget, budgetCode), costCenter, year, week, quantity, 0.0);
	}

	/** The records per price and budget code. */
	public CostCenterReport insertOrUpdateCostCenterReportHTBudget(Map recordsPerPriceBudget, CostCenter costCenter, int year, int week,
			double quantity, double price, String budgetCode) {
		return insertOrUpdateCostCenterReport(listOf(recordsPerPriceBudget, priceKey(price, budgetCode, null)), costCenter, year, week, quantity, 0.0);
	}

	public CostCenterReport insertOrUpdateCostCenterReportHTBudgetPrice(Map recordsPerPriceBudget, CostCenter costCenter, Date date,
			double quantity, double price, String budgetCode, String priceCode) {
		return insertOrUpdateCostCenterReport(listOf(recordsPerPriceBudget, priceKey(price, budgetCode, priceCode)), costCenter,
				yearOf(date), weekOf(date), quantity, 0.0);
	}

	/**
	 * The key of the records of a price, budget code and price code (a KeyStructure, the price code
	 * as its reference, as the line generators read the keys), the same for the report, invoice and
	 * activity records so that the records of one line are found together.
	 */
	public static obvatia.bl.billing.KeyStructure priceKey(double price, String budgetCode, String priceCode) {
		obvatia.bl.billing.KeyStructure key = new obvatia.bl.billing.KeyStructure();
		key.setPrice(price);
		key.setBudget(budgetCode);
		// An empty price code becomes null, so "" and null build the same key.
		key.setPnReference(priceCode == null || priceCode.isEmpty() ? null : priceCode);
		return key;
	}

	/**
	 * One piece per visit date, booked on the cost center in the week of the date and on its
	 * invoice split; returns the number of dates.
	 */
	public int splitDaysPerWeek(List<? extends Date> dates, CostCenter costCenter, List costCenterReportLines, List costCenterInvoiceLines,
			CostCenterInvoiceLineProcess ccil) {
		for (Date date : dates) {
			// Each date counts one piece, duplicates included; the invoice split has no week and
			// only counts the pieces.
			insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, date, 1);
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, 1);
		}
		return dates.size();
	}

	/** As processCostCenterReport, with price factor 1. */
	public double processCostCenterReport(List lines, double price, double discount, int decimals) {
		return processCostCenterReport(lines, price, discount, decimals, 1.0);
	}

	/** The quantity of the records of the week. */
	public int processCostCenterReportPerWeek(List lines, int week, int year) {
		int total = 0;
		for (Object o : lines) {
			CostCenterReport r = (CostCenterReport) o;
			if (r.getWeek() == week && r.getYear() == year) {
				total += r.getQuantity();
			}
		}
		return total;
	}

	// Free quantity of a standard delivery line, taken off the records of its distribution point's
	// cost center: per week, per 4 weeks (ending with the week of the invoice end), per month, or
	// once per invoice. The group of a record is its key below; the cheapest price goes first.

	public void removeQuantityPerWeekAndCostCenter(AbstractCustomerInvoiceGenerator<?> custInvGen, Map reportPerPrice, Map invoicePerPrice,
			StandardDeliveryLine sdl) {
		// Group key yyyyww: week 7 of 2024 gives 202407. It is unique because weeks stay below
		// 100.
		removeFree(custInvGen, reportPerPrice, invoicePerPrice, null, sdl, (year, week) -> year * 100 + week);
	}

	public void removeQuantityPerWeekAndCostCenter_fromILA(AbstractCustomerInvoiceGenerator<?> custInvGen, Map activitiesPerPrice,
			StandardDeliveryLine sdl) {
		removeFree(custInvGen, null, null, activitiesPerPrice, sdl, (year, week) -> year * 100 + week);
	}

	public void removeQuantityPer4WeeklyAndCostCenter(AbstractCustomerInvoiceGenerator<?> custInvGen, Map reportPerPrice, Map invoicePerPrice,
			StandardDeliveryLine sdl, int endYear, int endWeek) {
		// Blocks count back from the invoice end week; weeks after it share block -1.
		removeFree(custInvGen, reportPerPrice, invoicePerPrice, null, sdl, (year, week) -> fourWeekBlock(year, week, endYear, endWeek));
	}

	public void removeQuantityPer4WeeklyAndCostCenter_fromILA(AbstractCustomerInvoiceGenerator<?> custInvGen, Map activitiesPerPrice,
			StandardDeliveryLine sdl, int endYear, int endWeek) {
		removeFree(custInvGen, null, null, activitiesPerPrice, sdl, (year, week) -> fourWeekBlock(year, week, endYear, endWeek));
	}

	public void removeQuantityPerMonthlyAndCostCenter(AbstractCustomerInvoiceGenerator<?> custInvGen, Map reportPerPrice, Map invoicePerPrice,
			StandardDeliveryLine sdl, Date startDate, Date endDate) {
		removeFree(custInvGen, reportPerPrice, invoicePerPrice, null, sdl, CostCenterReportProcess::monthOf);
	}

	public void removeQuantityPerMonthlyAndCostCenter_fromILA(AbstractCustomerInvoiceGenerator<?> custInvGen, Map activitiesPerPrice,
			StandardDeliveryLine sdl, Date startDate, Date endDate) {
		removeFree(custInvGen, null, null, activitiesPerPrice, sdl, CostCenterReportProcess::monthOf);
	}

	public void removeQuantityPerInvoiceAndCostCenter(AbstractCustomerInvoiceGenerator<?> custInvGen, Map reportPerPrice, Map invoicePerPrice,
			StandardDeliveryLine sdl, Date endDate) {
		// A constant key puts all records in one group, so the free quantity is taken once for the
		// whole invoice.
		removeFree(custInvGen, reportPerPrice, invoicePerPrice, null, sdl, (year, week) -> 0);
	}

	public void removeQuantityPerInvoiceAndCostCenter_fromILA(AbstractCustomerInvoiceGenerator<?> custInvGen, Map activitiesPerPrice,
			StandardDeliveryLine sdl, Date endDate) {
		removeFree(custInvGen, null, null, activitiesPerPrice, sdl, (year, week) -> 0);
	}

	private static int fourWeekBlock(int year, int week, int endYear, int endWeek) {
		Date monday = ABSDateUtils.getDateFromYearWeekDayClear(year, week, Calendar.MONDAY);
		Date endMonday = ABSDateUtils.getDateFromYearWeekDayClear(endYear, endWeek, Calendar.MONDAY);
		// Weeks between the two Mondays, rounded so a 23 or 25 hour day does not shift the count.
		// With end week 10, week 7 is 3 weeks before (block 0) and week 6 is 4 weeks before (block
		// 1).
		int weeksBefore = (int) Math.round((endMonday.getTime() - monday.getTime()) / (7 * 24 * 3600 * 1000.0));
		return weeksBefore < 0 ? -1 : weeksBefore / 4;
	}

	private static int monthOf(int year, int week) {
		// Week 0 is clamped to 1. A week that spans two months counts in the month of its Monday,
		// and the result reads yyyymm, e.g. 202403.
		Date monday = ABSDateUtils.getDateFromYearWeekDayClear(year, Math.max(week, 1), Calendar.MONDAY);
		return ABSDateUtils.getYearNumberOfMonth(monday) * 100 + ABSDateUtils.getMonthNumber(monday);
	}

	@SuppressWarnings("unchecked")
	private void removeFree(AbstractCustomerInvoiceGenerator<?> custInvGen, Map reportPerPrice, Map invoicePerPrice, Map activitiesPerPrice,
			StandardDeliveryLine sdl, java.util.function.IntBinaryOperator group) {
		double free = sdl.getQtyFreeOfCharge();
		// Nothing is free, so nothing is changed.
		if (free <= 0) {
			return;
		}
		// Without a distribution point the cost center is null, and records without a cost center
		// (or with ID 0) are reduced instead.
		CostCenter cc = sdl.getProductListPerDistrPoint() != null && sdl.getProductListPerDistrPoint().getDistributionPoint() != null
				? sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter() : null;
		Map<Integer, Double> left = new HashMap<>();
		double removed = 0;
		// Report records take precedence; the activities are used only when no report map is
		// given.
		Map perPrice = reportPerPrice != null ? reportPerPrice : activitiesPerPrice;
		List<Object> prices = new ArrayList<>(perPrice.keySet());
		// Cheapest first, so free pieces cancel the lowest priced quantity. Keys of unknown type
		// price at 0 and go first.
		prices.sort((a, b) -> Double.compare(priceOf(a), priceOf(b)));
		for (Object price : prices) {
			for (Object o : (List) perPrice.get(price)) {
				if (o instanceof CostCenterReport) {
					CostCenterReport r = (CostCenterReport) o;
					if (!sameCostCenter(r.getCostCenter(), cc)) {
						continue;
					}
					int key = group.applyAsInt(r.getYear(), r.getWeek());
					// Each group starts with the full free quantity. With free 5 and records of 3
					// and 4 in one week, 3 and then 2 are taken, leaving 2 on the second record;
					// the next week starts again at 5.
					double taken = Math.min(left.getOrDefault(key, free), r.getQuantity());
					r.setQuantity((int) Math.round(r.getQuantity() - taken));
					left.put(key, left.getOrDefault(key, free) - taken);
					removed += taken;
				} else {
					InvoiceLineActivity a = (InvoiceLineActivity) o;
					if (!sameCostCenter(a.getCostCenter(), cc)) {
						continue;
					}
					int key = group.applyAsInt(a.getYear(), a.getWeek());
					double taken = Math.min(left.getOrDefault(key, free), a.getBilledQty());
					a.setBilledQty((int) Math.round(a.getBilledQty() - taken));
					// Activity reductions are not added to removed, so no invoice split is reduced
					// for them.
					left.put(key, left.getOrDefault(key, free) - taken);
				}
			}
		}
		// The invoice split has no weeks, so it loses the total removed from all groups, cheapest
		// price first, on the same cost center.
		if (invoicePerPrice != null && removed > 0) {
			for (Object price : prices) {
				// Looked up with the report map's key objects; a price without invoice records is
				// skipped.
				List lines = (List) invoicePerPrice.get(price);
				if (lines == null) {
					continue;
				}
				for (Object o : lines) {
					CostCenterInvoiceLine l = (CostCenterInvoiceLine) o;
					if (sameCostCenter(l.getCostCenter(), cc) && removed > 0) {
						double taken = Math.min(removed, l.getQuantity());
						l.setQuantity(l.getQuantity() - taken);
						removed -= taken;
					}
				}
			}
		}
		// Reports the free quantity per group, not the quantity actually removed.
		custInvGen.write_debugMessage(4, "Free quantity " + free + " taken off cost center " + (cc == null ? 0 : cc.getID()));
	}

	private static double priceOf(Object key) {
		// Plain price maps use boxed numbers as keys; budget maps use KeyStructure.
		if (key instanceof Number) {
			return ((Number) key).doubleValue();
		}
		if (key instanceof obvatia.bl.billing.KeyStructure) {
			return ((obvatia.bl.billing.KeyStructure) key).getPrice();
		}
		return 0;
	}

	/**
	 * One piece per stop, booked on the cost center in the week of the stop's driving date and on
	 * its invoice split; returns the number of stops.
	 */
	public int processPerStopInvLines(List stops, CostCenter costCenter, List costCenterReportLines, List costCenterInvoiceLines,
			CostCenterInvoiceLineProcess ccil) {
		// A null list books nothing.
		if (stops == null) {
			return 0;
		}
		for (Object o : stops) {
			obvatia.bl.billing.Stop stop = (obvatia.bl.billing.Stop) o;
			// A stop without a route control or driving date is booked in the current week.
			Date date = stop.getRouteControl() != null && stop.getRouteControl().getDrivingDate() != null
					? stop.getRouteControl().getDrivingDate() : new Date();
			insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, date, 1);
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, 1);
		}
		return stops.size();
	}
}
