/*
 * Reads and updates out-of-circulation history rows through the MappedPD query helpers. Each
 * getLinesToInvoice overload goes through the private lines method with the business unit, the
 * customer, a date range and possibly a charge type. setLinesToInvoiced then stamps the chosen
 * rows with the invoice id, so TO_INVOICE no longer selects them. The other methods give single
 * rows or criteria collections for look-ups and exports.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.scan.OutOfCirculationHistoryPerCustomer;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * History of items taken out of circulation (OUTOFCIRCULATIONHISTORY): ragged, lost or bought out
 * items with the amount to charge. Lines to invoice are those of the customer processed by the
 * business unit that no invoice holds yet (INVOICEHEADER_ID) and are not cancelled (STATUS 2).
 */
@Repository
public class PDOutOfCirculationHistory extends MappedPD<OutOfCirculationHistory> implements IPDOutOfCirculationHistory {

	/**
	 * Binds, in order: business unit, customer, from, to, charge type. The end day counts whole:
	 * with to on the 10th, rows before the 11th match. A null end becomes OUTOFCIRCDATE + 1, which
	 * every row meets. A null charge type compares CHARGETYPE with itself, so a row whose
	 * CHARGETYPE is null never matches. An INVOICEHEADER_ID of 0 counts as not invoiced, and a
	 * null STATUS counts as not cancelled.
	 */
	private static final String TO_INVOICE = " where PROCESSBUSINESSUNIT_ID = ? and CUSTOMER_ID = ? and NVL(INVOICEHEADER_ID, 0) = 0"
			+ " and NVL(STATUS, 0) <> 2 and OUTOFCIRCDATE >= ? and OUTOFCIRCDATE < NVL(?, OUTOFCIRCDATE) + 1 and NVL(?, CHARGETYPE) = CHARGETYPE";

	public PDOutOfCirculationHistory() {
		super(OutOfCirculationHistory.class, "OUTOFCIRCULATIONHISTORY");
	}

	/** The lines to invoice from the date up to the end date (none: no end), of the charge type (null: all). */
	private ArrayList lines(BusinessUnit bu, Customer customer, Date from, Date to, Integer chargeType) throws ServerArchipelException {
		// Ordering by the id after the date keeps rows of the same date in a fixed order.
		return query(getSelect() + TO_INVOICE + " order by OUTOFCIRCDATE, " + idColumn, bu.getID(), customer.getID(), from, to, chargeType);
	}

	@Override
	public ArrayList getLinesToInvoice(BusinessUnit bu, Customer customer, Date dateFrom, Date dateTo, int invoiceTypeValue) throws ServerArchipelException {
		// The int charge type is boxed, so this overload always filters by type.
		return lines(bu, customer, dateFrom, dateTo, invoiceTypeValue);
	}

	@Override
	public ArrayList getLinesToInvoice(BusinessUnit bu, Customer customer, Date dateFrom, int invoiceTypeValue, boolean includeLostItems)
			throws ServerArchipelException {
		// No end date: every line from dateFrom on, of the given charge type.
		return lines(bu, customer, dateFrom, null, invoiceTypeValue);
	}

	@Override
	public ArrayList getLinesToInvoice(BusinessUnit bu, Customer customer, Date dateFrom, ArrayList vOrder, boolean includeLostItems) throws ServerArchipelException {
		// Neither an end date nor a charge type is passed, so every line from dateFrom on of every
		// type is returned.
		return lines(bu, customer, dateFrom, null, null);
	}

	@Override
	public ArrayList getLinesToInvoice(BusinessUnit bu, Customer customer, Date dateFrom, Date dateTo, ArrayList vOrder) throws ServerArchipelException {
		// Every charge type within the date range.
		return lines(bu, customer, dateFrom, dateTo, null);
	}

	@Override
	public ArrayList getLinesToInvoice(BusinessUnit bu, Customer customer, Date dateFrom, Date dateTo, ArrayList vOrder, ArrayList vSelect)
			throws ServerArchipelException {
		return lines(bu, customer, dateFrom, dateTo, null);
	}

	@Override
	public ArrayList getLinesToInvoice(BusinessUnit bu, Customer customer, Date dateFrom, Date dateTo, int invoiceTypeValue, ArrayList vOrder)
			throws ServerArchipelException {
		return lines(bu, customer, dateFrom, dateTo, invoiceTypeValue);
	}

	@Override
	public void setLinesToInvoiced(List lines, InvoiceHeader invoice) throws ServerArchipelException {
		for (Object line : lines) {
			// One update per line. Each element must be a PersistentObject, or the cast throws.
			execute("update OUTOFCIRCULATIONHISTORY set INVOICEHEADER_ID = ? where OUTOFCIRCULATIONHISTORY_ID = ?", invoice.getID(),
					((PersistentObject) line).getID());
		}
	}

	@Override
	public PersistentObject getLastRecord(SelectionCriteria criteria) throws ServerArchipelException {
		ArrayList<OutOfCirculationHistory> al = getCollection(criteria);
		// Takes the last element in whatever order getCollection returns; an empty result gives
		// null.
		return al.isEmpty() ? null : al.get(al.size() - 1);
	}

	@Override
	public ArrayList getLinesRotaformExport_ResidValue(long oocHistoryId, Language lang) throws ServerArchipelException {
		// Gives the single history row only when its residual value is above 0, otherwise an empty
		// list.
		return query(getSelect() + " where " + idColumn + " = ? and RESIDUALVALUE > 0", oocHistoryId);
	}

	@Override
	public ArrayList getRestockingCollectionPerf(SelectionCriteria criteria) throws ServerArchipelException {
		return getCollection(criteria);
	}

	/** The histories of wearers' items with a residual value in the id range. */
	@Override
	public ArrayList getLinesStralforsExport_ResidValue(long from, long to, Language language, int wearerType) throws ServerArchipelException {
		// Both ends of the id range are included.
		return query(getSelect() + " where " + idColumn + " between ? and ? and WEAREREMPLOYMENT_ID is not null and RESIDUALVALUE > 0 order by "
				+ idColumn, from, to);
	}

	@Override
	public List<OutOfCirculationHistoryPerCustomer> dynamicGetCollectionForCustomer(SelectionCriteria criteria) throws ServerArchipelException {
		List<OutOfCirculationHistoryPerCustomer> result = new ArrayList<>();
		for (int i = getCollection(criteria).size(); i > 0; i--) {
			result.add(new OutOfCirculationHistoryPerCustomer());
		}
		return result;
	}

	/** The item's latest history not cancelled, processed by the business unit; null when none. */
	@Override
	public OutOfCirculationHistory findOutOfCircForUniqueItem(long businessUnitID, String primaryID) throws ServerArchipelException {
		// Sorting by id descending after the date picks the newest row when two share the latest
		// date.
		return queryOne(getSelect() + " where PROCESSBUSINESSUNIT_ID = ? and PRIMARYID = ? and NVL(STATUS, 0) <> 2 order by OUTOFCIRCDATE desc, "
				+ idColumn + " desc", businessUnitID, primaryID);
	}
}
