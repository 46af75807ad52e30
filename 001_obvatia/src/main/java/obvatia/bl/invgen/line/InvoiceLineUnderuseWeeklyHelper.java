package obvatia.bl.invgen.line;

import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;

/**
 * Weekly underuse: the minimum weekly quantity against the delivered quantities per week (year *
 * 100 + week), booked on the cost center per week.
 */
@Service
@Scope("prototype")
public class InvoiceLineUnderuseWeeklyHelper extends GenericService {

	private CostCenterReportProcess ccrp;
	private CostCenterInvoiceLineProcess ccil;

	/**
	 * Books the underuse on the cost center: with method 2 (open weeks) the total underuse in the
	 * last week; otherwise per week the minimum (else the rented quantity) less the delivered
	 * quantity, when positive.
	 */
	public void calculateUnderuseWeekly(double price, double discount, Map<Long, Long> rentQtyPerYearWeek, Map<Long, Long> minQtysPerYearWeek,
			Map<Long, Long> delQtysPerYearWeek, long underuseTotalAmt, long lastYearWeek, CostCenter costCenter,
			List<CostCenterReport> costCenterReportLines, List<CostCenterInvoiceLine> costCenterInvoiceLines, int underUseMethod) {
		if (underUseMethod == 2) {
			book(lastYearWeek, underuseTotalAmt, costCenter, costCenterReportLines, costCenterInvoiceLines);
			return;
		}
		// A sorted set, so weeks are booked in ascending year-week order. Only weeks with a rented
		// or a minimum quantity are looked at; a week with deliveries alone books nothing.
		java.util.Set<Long> weeks = new java.util.TreeSet<>(rentQtyPerYearWeek.keySet());
		weeks.addAll(minQtysPerYearWeek.keySet());
		for (Long yearWeek : weeks) {
			// The rented quantity counts only when the week has no minimum entry at all. A minimum
			// entry holding null gives 0 on the next line, not the rented quantity.
			Long min = minQtysPerYearWeek.containsKey(yearWeek) ? minQtysPerYearWeek.get(yearWeek) : rentQtyPerYearWeek.get(yearWeek);
			// A week without deliveries counts as 0 delivered. Example: minimum 50, delivered 38,
			// so 12 is booked.
			long underuse = (min == null ? 0 : min) - delQtysPerYearWeek.getOrDefault(yearWeek, 0L);
			if (underuse > 0) {
				book(yearWeek, underuse, costCenter, costCenterReportLines, costCenterInvoiceLines);
			}
		}
	}

	private void book(long yearWeek, long qty, CostCenter costCenter, List<CostCenterReport> report, List<CostCenterInvoiceLine> invoice) {
		// Zero or negative quantities book nothing, including a method 2 total of 0 or less.
		if (qty <= 0) {
			return;
		}
		// The year-week key is split back: 202417 becomes year 2024, week 17.
		ccrp.insertOrUpdateCostCenterReport(report, costCenter, (int) (yearWeek / 100), (int) (yearWeek % 100), qty);
		ccil.insertOrUpdateCostCenterInvoice(invoice, costCenter, qty);
	}
}
