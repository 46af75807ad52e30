package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

/**
 * Pay by customer table p d helper.
 */
public class PayByCustomerTablePDHelper {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:3982
	public ArrayList dynamicGetCollectionForSearchField(SelectionCriteria sc) {
		return null;
	}
}
