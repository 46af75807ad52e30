package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.dal.billing.IPDCustomerInvoiceAppendix;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The appendixes (reports) sent with a customer's invoices (table CUSTOMERINVOICEAPPENDIX: CUSTOMER_ID,
 * INVOICEAPPENDIX_ID). No appendix object exists: the list holds the appendixes' ids (objects given
 * with an id, or numbers).
 */
@Repository
public class PDCustomerInvoiceAppendix implements IPDCustomerInvoiceAppendix {

	/** The ids of the customer's invoice appendixes. */
	@Override
	public List loadAll(long id) throws ServerArchipelException {
		// In the order of the link rows' ids.
		return MappedPD.queryIDs("select INVOICEAPPENDIX_ID from CUSTOMERINVOICEAPPENDIX where CUSTOMER_ID = ? order by CUSTOMERINVOICEAPPENDIX_ID", id);
	}

	/** Removes the appendix (invoiceAppendixID) from the customer (customerID). */
	@Override
	public void removeCustomerInvoiceAppendix(long customerID, long invoiceAppendixID) throws ServerArchipelException {
		MappedPD.execute("delete from CUSTOMERINVOICEAPPENDIX where CUSTOMER_ID = ? and INVOICEAPPENDIX_ID = ?", customerID, invoiceAppendixID);
	}

	/** The customer's appendixes become those of the list; a null list leaves them as they are. */
	@Override
	public void storeCustomerInvoiceAppendix(long id, List list) throws ServerArchipelException {
		if (list == null) {
			return;
		}
		List<Long> keep = new ArrayList<>();
		for (Object o : list) {
			// Entries are PersistentObjects, taken by their id, or Numbers; anything else fails
			// with ClassCastException.
			keep.add(o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue());
		}
		for (Object a : loadAll(id)) {
			// Each stored id removes one equal entry from keep; stored ids not in the list are
			// unlinked. E.g. stored 3 and 5, list 5 and 7: 3 is removed, 5 stays, 7 is inserted.
			if (!keep.remove(a)) {
				removeCustomerInvoiceAppendix(id, (Long) a);
			}
		}
		// Only ids not linked yet are left here; an id listed twice is inserted once more.
		for (long a : keep) {
			MappedPD.execute("insert into CUSTOMERINVOICEAPPENDIX (CUSTOMERINVOICEAPPENDIX_ID, CUSTOMER_ID, INVOICEAPPENDIX_ID)"
					+ " values (CUSTOMERINVOICEAPPENDIX_SEQ.nextval, ?, ?)", id, a);
		}
	}
}
