package obvatia.bl.invgen.line.rent;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * Rent lines of a periodical invoice from the maximum of the status quo items (rent based on maximum inventory): per status quo week, the summed maximum inventory of the product line (the quantities already billed per week are not read here).
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSQMax extends AbstractInvoiceLineRentHelper {

	/** Per status quo week of the product line's max items: the summed maximum inventory, billed at the rent price. */
	public void createRENTInvoiceLinesFromSQMaxItem(InvoiceHeader invoiceHeader, ArrayList<?> alreadyBilledQtyPerWeek, ProductListPerCustomer plpc,
			InvoiceLineRentInvoiceEntities iLR_InvoiceEntities) throws ServerArchipelException {
		// The collection holds two item types, told apart by instanceof.
		ArrayList<?> sqMax = custInvGen.getInitialCollection(obvatia.bl.invgen.cust.CustomerCollection.SQMAX);
		Map<Integer, Double> qtyPerWeek = new TreeMap<>();
		for (Object o : sqMax == null ? new ArrayList<>() : sqMax) {
			if (o instanceof obvatia.bl.garment.DTOSQItemsInCirculation) {
				obvatia.bl.garment.DTOSQItemsInCirculation sq = (obvatia.bl.garment.DTOSQItemsInCirculation) o;
				// Product and size are compared by ID. Items without a status quo header are
				// skipped.
				if (sq.getProductID() == plpc.getProduct().getID() && sq.getSizeDefID() == plpc.getSizeDefinition().getID()
						&& sq.getStatusQuoHeader() != null) {
					// The key is year × 100 + week. For example, week 7 of year Y gives Y·100 + 7,
					// so the weeks sort in order within and across years. Items of the same week
					// are summed.
					qtyPerWeek.merge(sq.getStatusQuoHeader().getYear() * 100 + sq.getStatusQuoHeader().getWeek(), (double) sq.getMaxInv(), Double::sum);
				}
			} else {
				// Any item that is not a DTOSQItemsInCirculation must be an SQItemInCirculation;
				// any other type throws ClassCastException.
				obvatia.bl.garment.SQItemInCirculation sq = (obvatia.bl.garment.SQItemInCirculation) o;
				if (equals(sq.getProduct(), plpc.getProduct()) && sq.getSizeDefinitionID() == plpc.getSizeDefinition().getID()) {
					qtyPerWeek.merge(sq.getYearWeek(), (double) sq.getMaxInv(), Double::sum);
				}
			}
		}
		Map<Double, Double> qtyPerPrice = new TreeMap<>();
		for (double q : qtyPerWeek.values()) {
			// Every week's sum goes under the one current rent price (type 2).
			addQty(qtyPerPrice, plpc.getCurrentPriceValue(2), q);
		}
		createRentLines(invoiceHeader, plpc, qtyPerPrice, null);
		// The flag is set only when at least one matching week was found.
		iLR_InvoiceEntities.setRentLineAlreadyCreated(!qtyPerPrice.isEmpty());
	}
}
