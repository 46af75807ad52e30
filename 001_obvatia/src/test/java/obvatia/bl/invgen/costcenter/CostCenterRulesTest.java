package obvatia.bl.invgen.costcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;

/**
 * Rules the invoice lines rest on: quantities are summed per cost center and week, and priced at
 * the net price times the finishing method's factor.
 */
class CostCenterRulesTest {

	@Test
	void reportSumsPerCostCenterAndWeekAndPricesNet() {
		CostCenterReportProcess ccrp = new CostCenterReportProcess();
		List<CostCenterReport> lines = new ArrayList<>();
		CostCenter a = new CostCenter(1);
		CostCenter b = new CostCenter(2);
		// The two week-10 entries of a merge into one line of 5; a's week 11 and b's week 10 stay
		// separate lines, which makes 3.
		ccrp.insertOrUpdateCostCenterReport(lines, a, 2026, 10, 3);
		ccrp.insertOrUpdateCostCenterReport(lines, a, 2026, 10, 2);
		ccrp.insertOrUpdateCostCenterReport(lines, a, 2026, 11, 1);
		ccrp.insertOrUpdateCostCenterReport(lines, b, 2026, 10, 4);
		assertEquals(3, lines.size());
		// 10 pieces at 2.00 less 10 %, factor 2: 5 pieces of cost center a in week 10 make 18.00
		assertEquals(10.0, ccrp.processCostCenterReport(lines, 2.0, 10.0, 2, 2.0));
		// Lines keep their insertion order, so the first line is a's week 10.
		assertEquals(5, lines.get(0).getQuantity());
		assertEquals(18.0, lines.get(0).getAmount());
		// All 10 pieces at 1.80 with factor 2 give 36.00 over the three lines.
		assertEquals(36.0, ccrp.getTotalAmountCostCenterReport(lines), 1e-9);
		// Only cost center 1's two weeks, 10 and 11, are extracted.
		assertEquals(2, ccrp.extractCostCenterReport(lines, 1).size());
	}

	/**
	 * A delivery booked by its date (a Sunday) falls in the ISO week the rent lines read the
	 * records by (the minimum per week of InvoiceLineRentDn), with the records of that week.
	 */
	@Test
	void deliveryOnSundayIsBookedInItsIsoWeek() {
		CostCenterReportProcess ccrp = new CostCenterReportProcess();
		HashMap<Double, List<CostCenterReport>> perPrice = new HashMap<>();
		CostCenter a = new CostCenter(1);
		java.sql.Date sunday = java.sql.Date.valueOf("2026-03-08");
		// The existing week-10 record of 1 piece at price 2.00.
		ccrp.insertOrUpdateCostCenterReportHT(perPrice, a, 2026, 10, 1, 0.0, 2.0);
		// Sunday 8 March 2026 closes ISO week 10, which runs from 2 to 8 March.
		ccrp.insertOrUpdateCostCenterReportHT(perPrice, a, sunday, 4, 2.0, false, 0);
		// The delivery joins the week-10 line instead of opening a week-11 line, as a week
		// starting on Sunday would.
		assertEquals(1, perPrice.get(2.0).size());
		// That line holds the record's 1 plus the delivery's 4.
		assertEquals(5, ccrp.processCostCenterReportPerWeek(perPrice.get(2.0), obvatia.util.ABSDateUtils.getWeekNumber(sunday),
				obvatia.util.ABSDateUtils.getYearNumberOfWeek(sunday)));
	}

	@Test
	void invoiceSplitIsKeptPerPrice() {
		CostCenterInvoiceLineProcess ccil = new CostCenterInvoiceLineProcess();
		HashMap<Double, List<CostCenterInvoiceLine>> perPrice = new HashMap<>();
		CostCenter a = new CostCenter(1);
		// Entries at the same price merge (2 + 3 = 5 at 1.50), while price 2.00 gets its own list.
		ccil.insertOrUpdateCostCenterInvoiceHT(perPrice, a, 2, 1.5);
		ccil.insertOrUpdateCostCenterInvoiceHT(perPrice, a, 3, 1.5);
		ccil.insertOrUpdateCostCenterInvoiceHT(perPrice, a, 1, 2.0);
		assertEquals(2, perPrice.size());
		assertEquals(5.0, perPrice.get(1.5).get(0).getQuantity());
		// 5 pieces at 1.50 make 7.50, returned here with a negative sign.
		assertEquals(-7.5, ccil.processCostCenterInvoice(perPrice.get(1.5), 1.5, 0.0, 2, -1, 1.0));
	}
}
