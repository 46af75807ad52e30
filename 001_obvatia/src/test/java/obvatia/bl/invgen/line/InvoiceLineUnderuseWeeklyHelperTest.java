package obvatia.bl.invgen.line;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;

/**
 * Weekly underuse: per week the minimum less the delivered quantity (when positive), or with the
 * open weeks method the total in the last week.
 */
class InvoiceLineUnderuseWeeklyHelperTest {

	/**
	 * The helper made with new gets its two processes by setting the ccrp and ccil fields through
	 * reflection.
	 */
	private InvoiceLineUnderuseWeeklyHelper helper() throws Exception {
		InvoiceLineUnderuseWeeklyHelper h = new InvoiceLineUnderuseWeeklyHelper();
		for (String[] f : new String[][] { { "ccrp" }, { "ccil" } }) {
			java.lang.reflect.Field field = InvoiceLineUnderuseWeeklyHelper.class.getDeclaredField(f[0]);
			field.setAccessible(true);
			field.set(h, f[0].equals("ccrp") ? new CostCenterReportProcess() : new CostCenterInvoiceLineProcess());
		}
		return h;
	}

	@Test
	void underusePerWeekAndOpenWeeks() throws Exception {
		// Keys are year times 100 plus week, so 202610 is week 10 of 2026.
		Map<Long, Long> rent = new TreeMap<>(Map.of(202610L, 10L, 202611L, 10L));
		Map<Long, Long> min = new TreeMap<>(Map.of(202610L, 8L, 202611L, 8L));
		Map<Long, Long> delivered = new TreeMap<>(Map.of(202610L, 5L, 202611L, 9L));
		List<CostCenterReport> report = new ArrayList<>();
		List<CostCenterInvoiceLine> invoice = new ArrayList<>();
		// With method 1 each week stands alone, and week 11's surplus of 1 does not reduce week
		// 10's shortfall.
		helper().calculateUnderuseWeekly(2.0, 0.0, rent, min, delivered, 2, 202611L, new CostCenter(1), report, invoice, 1);
		// week 10: 8 - 5 = 3 short; week 11 delivered more than the minimum
		assertEquals(1, report.size());
		assertEquals(3, report.get(0).getQuantity());
		assertEquals(10, report.get(0).getWeek());

		// The lists are cleared so the second run is counted on its own.
		report.clear();
		invoice.clear();
		// With method 2 the weeks are netted: 16 minimum less 14 delivered gives 2, booked in the
		// last week, 202611.
		helper().calculateUnderuseWeekly(2.0, 0.0, rent, min, delivered, 2, 202611L, new CostCenter(1), report, invoice, 2);
		assertEquals(1, report.size());
		assertEquals(2, report.get(0).getQuantity());
		assertEquals(11, report.get(0).getWeek());
	}

	/**
	 * Monthly underuse is billed by the invoice of the week before the month's last day when that
	 * day is a Monday or Tuesday, also when it lies in week 1 of the next year (Tuesday
	 * 31.12.2024 is in week 1 of 2025).
	 */
	@Test
	void decemberEndingInWeekOneOfNextYearIsBilled() {
		InvoiceLineUnderuse underuse = new InvoiceLineUnderuse();
		InvoiceHeader week52 = new InvoiceHeader();
		// Sunday 29.12.2024 ends week 52, the week before Tuesday 31.12, which lies in week 1 of
		// 2025.
		week52.setEndDate(java.sql.Date.valueOf("2024-12-29"));
		assertTrue(underuse.shouldBillUnderUse(week52));
		InvoiceHeader week51 = new InvoiceHeader();
		// Week 51 is not the week before the month's last day, so it bills no underuse.
		week51.setEndDate(java.sql.Date.valueOf("2024-12-22"));
		assertFalse(underuse.shouldBillUnderUse(week51));
	}
}
