package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

/**
 * Invoice cluster table p d helper.
 */
public class InvoiceClusterTablePDHelper {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:4010
	public ArrayList getDynamicCollection(SelectionCriteria sc, PDCustomer pdCustomer) {
		return null;
	}
}
