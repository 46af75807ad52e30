package obvatia.bl.invgen.costcenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.billing.CostCenterInvoiceLine;

/** The cost center split of wash lines: the records kept per size and price merged into records per price. */
@Service
@Scope("prototype")
public class CostCenterInvoiceWashUtilityBean extends GenericService {

	private CostCenterInvoiceLineProcess ccil;

	/** The records per price of all sizes, summed per cost center (maps of key -> price -> records). */
	@SuppressWarnings("unchecked")
	public HashMap mergeCostCenterInvoiceLines(Map recordsPerKeyPerPrice) {
		// Keyed by price. Records of one cost center from every size are summed, their amounts
		// included. New records are made, so the input records are not changed.
		HashMap merged = new HashMap();
		for (Object perPrice : recordsPerKeyPerPrice.values()) {
			for (Map.Entry<Object, List> e : ((Map<Object, List>) perPrice).entrySet()) {
				List target = CostCenterReportProcess.listOf(merged, e.getKey());
				for (Object o : e.getValue()) {
					CostCenterInvoiceLine l = (CostCenterInvoiceLine) o;
					ccil.insertOrUpdateCostCenterInvoice(target, l.getCostCenter(), l.getQuantity(), l.getDeliveredQuantity(), l.getAmount(), true);
				}
			}
		}
		return merged;
	}
}
