package obvatia.bl.invgen.costcenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.util.ABSNumberUtils;

/**
 * The cost center split of an invoice line: the billed (and delivered) quantity of the line per
 * cost center (CostCenterInvoiceLine records), priced when the line is complete.
 */
@Service
@Scope("prototype")
public class CostCenterInvoiceLineProcess extends GenericService {

	/** Adds the quantities to the record of the cost center, made when missing. */
	@SuppressWarnings("unchecked")
	public CostCenterInvoiceLine insertOrUpdateCostCenterInvoice(List lines, CostCenter costCenter, double quantity,
			double deliveredQuantity, double amount, boolean addAmount) {
		// Linear search keeps one record per cost center; a null cost center and ID 0 share a
		// record.
		for (Object o : lines) {
			CostCenterInvoiceLine l = (CostCenterInvoiceLine) o;
			if (CostCenterReportProcess.sameCostCenter(l.getCostCenter(), costCenter)) {
				l.setQuantity(l.getQuantity() + quantity);
				// Rounded on each call, not on the sum: adding 0.4 three times adds 0, though 1.2
				// would round to 1.
				l.setDeliveredQuantity(l.getDeliveredQuantity() + (int) Math.round(deliveredQuantity));
				// Without addAmount the record's amount is left as it was.
				if (addAmount) {
					l.setAmount(l.getAmount() + amount);
				}
				return l;
			}
		}
		CostCenterInvoiceLine l = new CostCenterInvoiceLine();
		l.setCostCenter(costCenter);
		l.setQuantity(quantity);
		l.setDeliveredQuantity((int) Math.round(deliveredQuantity));
		l.setAmount(addAmount ? amount : 0.0);
		lines.add(l);
		return l;
	}

	public CostCenterInvoiceLine insertOrUpdateCostCenterInvoice(List lines, CostCenter costCenter, double quantity) {
		return insertOrUpdateCostCenterInvoice(lines, costCenter, quantity, 0, 0, false);
	}

	public CostCenterInvoiceLine insertOrUpdateCostCenterInvoice(List lines, CostCenter costCenter, double quantity,
			double deliveredQuantity, boolean addDelivered) {
		// The delivered quantity is counted only with addDelivered.
		return insertOrUpdateCostCenterInvoice(lines, costCenter, quantity, addDelivered ? deliveredQuantity : 0, 0, false);
	}

	/**
	 * Prices the records: quantity at the price less the discount percentage, times the price
	 * factor, rounded to the decimals; returns the total amount (not rounded as a whole).
	 */
	public double processCostCenterInvoice(List lines, double price, double discount, int decimals, int sign, double priceFactor) {
		double total = 0;
		for (Object o : lines) {
			CostCenterInvoiceLine l = (CostCenterInvoiceLine) o;
			// Each record is rounded before the sign is applied: 10 at 2.50 with 20% discount and
			// factor 1 gives 20.00, or -20.00 with sign -1. The total sums the rounded amounts, so
			// it can differ from rounding the whole.
			l.setAmount(sign * ABSNumberUtils.round(l.getQuantity() * price * (100.0 - discount) / 100.0 * priceFactor, decimals));
			total += l.getAmount();
		}
		return total;
	}

	public double processCostCenterInvoice(List lines, double price, double discount, int decimals, int sign, boolean keepAmounts,
			double priceFactor) {
		// keepAmounts returns the sum of the existing amounts without repricing, so the sign is
		// not applied.
		return keepAmounts ? getTotalAmountCostCenterInvoiceLine(lines) : processCostCenterInvoice(lines, price, discount, decimals, sign, priceFactor);
	}

	public double getTotalAmountCostCenterInvoiceLine(List lines) {
		double total = 0;
		for (Object o : lines) {
			total += ((CostCenterInvoiceLine) o).getAmount();
		}
		return total;
	}

	/** The records of one cost center. */
	public ArrayList<CostCenterInvoiceLine> extractCostCenterInvoice(List lines, long costCenterID) {
		ArrayList<CostCenterInvoiceLine> result = new ArrayList<>();
		for (Object o : lines) {
			CostCenterInvoiceLine l = (CostCenterInvoiceLine) o;
			// Records without a cost center are found with ID 0.
			if ((l.getCostCenter() == null ? 0 : l.getCostCenter().getID()) == costCenterID) {
				result.add(l);
			}
		}
		return result;
	}

	/** As insertOrUpdateCostCenterInvoice, into the records of the price (a map of lists per price). */
	public CostCenterInvoiceLine insertOrUpdateCostCenterInvoiceHT(Map recordsPerPrice, CostCenter costCenter, double quantity, double price,
			double deliveredQuantity) {
		// The price is boxed as a Double key, so records match only at exactly the same double
		// value.
		return insertOrUpdateCostCenterInvoice(CostCenterReportProcess.listOf(recordsPerPrice, price), costCenter, quantity, deliveredQuantity, 0, false);
	}

	public CostCenterInvoiceLine insertOrUpdateCostCenterInvoiceHT(Map recordsPerPrice, CostCenter costCenter, double quantity, double price) {
		return insertOrUpdateCostCenterInvoiceHT(recordsPerPrice, costCenter, quantity, price, 0);
	}

	/** As above; the delivered quantity is added only with <code>updateDeliveredQty</code>. */
	public CostCenterInvoiceLine insertOrUpdateCostCenterInvoiceHT(Map recordsPerPrice, CostCenter costCenter, double quantity, double price,
			double deliveredQuantity, boolean updateDeliveredQty) {
		return insertOrUpdateCostCenterInvoiceHT(recordsPerPrice, costCenter, quantity, price, updateDeliveredQty ? deliveredQuantity : 0);
	}

	/** As above, the records kept per product, size and price. */
	public CostCenterInvoiceLine insertOrUpdateCostCenterInvoiceHT(Map recordsPerProductSizePrice, CostCenter costCenter, double quantity,
			double price, double deliveredQuantity, long productID, long sizeID) {
		// The key is looked up by its fields, so an existing ProductSizePrice object is reused
		// rather than a second entry being made.
		return insertOrUpdateCostCenterInvoice(CostCenterReportProcess.listOf(recordsPerProductSizePrice,
				CostCenterReportProcess.productSizePriceKey(recordsPerProductSizePrice, productID, sizeID, price)), costCenter, quantity,
				deliveredQuantity, 0, false);
	}

	/** The records per budget code. */
	public CostCenterInvoiceLine insertOrUpdateCostCenterInvoiceBudget(Map recordsPerBudget, CostCenter costCenter, double quantity,
			boolean addDelivered, String budgetCode) {
		// With addDelivered the billed quantity is counted as delivered too.
		return insertOrUpdateCostCenterInvoice(CostCenterReportProcess.listOf(recordsPerBudget, budgetCode), costCenter, quantity,
				addDelivered ? quantity : 0, 0, false);
	}

	/** The records per price and budget code (the price code, when given, is part of the key). */
	public CostCenterInvoiceLine insertOrUpdateCostCenterInvoiceHTBudget(Map recordsPerPriceBudget, CostCenter costCenter, double quantity,
			double price, double deliveredQuantity, boolean updateDeliveredQty, boolean addAmount, double amount, String budgetCode,
			String priceCode) {
		Object key = CostCenterReportProcess.priceKey(price, budgetCode, priceCode);
		return insertOrUpdateCostCenterInvoice(CostCenterReportProcess.listOf(recordsPerPriceBudget, key), costCenter, quantity,
				updateDeliveredQty ? deliveredQuantity : 0, amount, addAmount);
	}

	/** As above, with the amount of the quantity given (the amount is added to the record). */
	public CostCenterInvoiceLine insertOrUpdateCostCenterInvoiceHTBudget(Map recordsPerPriceBudget, CostCenter costCenter, double quantity,
			double amount, double price, double deliveredAmount, boolean updateDeliveredQty, String budgetCode, String priceCode) {
		return insertOrUpdateCostCenterInvoiceHTBudget(recordsPerPriceBudget, costCenter, quantity, price, quantity, updateDeliveredQty, true,
				amount, budgetCode, priceCode);
	}

	public CostCenterInvoiceLine insertOrUpdateCostCenterInvoiceHT(Map recordsPerPrice, CostCenter costCenter, double quantity, double price,
			double deliveredQuantity, boolean updateDeliveredQty, boolean addAmount, int sign) {
		// The amount is sign × quantity × price, not rounded: 3 at 1.10 with sign -1 adds -3.30.
		return insertOrUpdateCostCenterInvoice(CostCenterReportProcess.listOf(recordsPerPrice, price), costCenter, quantity,
				updateDeliveredQty ? deliveredQuantity : 0, addAmount ? sign * quantity * price : 0, addAmount);
	}
}
