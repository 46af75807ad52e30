package obvatia.bl.invgen.cust;

import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;

/**
 * Helpers of the customer invoice generators for the delivery note lines to invoice: linking each
 * line to the product line of the customer it belongs to, and leaving out the lines of a product
 * line that is not invoiced.
 */
@Service
@Scope("prototype")
public class CustomerInvoice_UtillityBean extends GenericService {

	private InvoiceLineUtilityBean invoiceLineUtilityBean;

	/**
	 * Links each delivery note line to the customer's product line of its product, size and
	 * finishing method; with <code>onlyUnlinked</code> a line linked already keeps its product line.
	 */
	public void prepareDeliveryNoteLines(AbstractCustomerInvoiceGenerator<?> custInvGen, List<?> plpcs, List<?> deliveryNotes,
			boolean onlyUnlinked) {
		// Nothing is linked when either list is null; an empty list links nothing either.
		if (plpcs == null || deliveryNotes == null) {
			return;
		}
		for (Object o : deliveryNotes) {
			List<PackingNoteLine> lines = ((PackingNote) o).getAllPackingNoteLines();
			if (lines == null) {
				continue;
			}
			for (PackingNoteLine line : lines) {
				if (onlyUnlinked && line.getProductListPerCustomer() != null) {
					continue;
				}
				// The first product line that matches wins, so the order of plpcs decides for a
				// line that fits more than one. A line that matches none keeps the link it had.
				for (Object p : plpcs) {
					ProductListPerCustomer plpc = (ProductListPerCustomer) p;
					if (invoiceLineUtilityBean.lineBelongToPLPC(plpc, line.getProduct(), line.getSizeDefinition(), line.getFinishingMethod())) {
						line.setProductListPerCustomer(plpc);
						break;
					}
				}
			}
		}
	}

	/**
	 * Takes the lines of the product line off the delivery notes (so that they are not invoiced
	 * as products outside the product lines); with <code>onlyLinked</code> only the lines linked
	 * to it.
	 */
	public void removeMatchingLines(ProductListPerCustomer plpc, List<?> deliveryNotes, boolean onlyLinked) {
		// Unlike prepareDeliveryNoteLines, deliveryNotes must not be null here.
		for (Object o : deliveryNotes) {
			List<PackingNoteLine> lines = ((PackingNote) o).getAllPackingNoteLines();
			if (lines == null) {
				continue;
			}
			// Lines are removed through the iterator, so the list can shrink while it is walked.
			for (Iterator<PackingNoteLine> it = lines.iterator(); it.hasNext();) {
				PackingNoteLine line = it.next();
				boolean linked = line.getProductListPerCustomer() != null && line.getProductListPerCustomer().getID() == plpc.getID();
				// Reads as linked || (!onlyLinked && belongs). A line linked to this product line
				// goes in every case; a matching line that is not linked to it goes only without
				// onlyLinked.
				if (linked || !onlyLinked
						&& invoiceLineUtilityBean.lineBelongToPLPC(plpc, line.getProduct(), line.getSizeDefinition(), line.getFinishingMethod())) {
					it.remove();
				}
			}
		}
	}
}
