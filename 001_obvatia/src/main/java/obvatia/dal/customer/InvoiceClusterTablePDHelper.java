package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Invoice cluster table p d helper.
 */
@Repository
public class InvoiceClusterTablePDHelper {

	/** The customers (with their details) that the criteria, e.g. on the invoice cluster, select. */
	public ArrayList getDynamicCollection(SelectionCriteria sc, PDCustomer pdCustomer) throws ServerArchipelException {
		// Only delegates: the criteria alone decide which customers come back.
		return pdCustomer.getDetailsCollection(sc);
	}
}
