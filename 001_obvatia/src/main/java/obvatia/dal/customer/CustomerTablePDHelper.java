package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerDetailsTableRowHelper;
import obvatia.util.SelectionCriteria;

/**
 * Customer table p d helper.
 */
public class CustomerTablePDHelper {

	private CustomerDetailsTableRowHelper rowHelper;

	public void setRowHelper(CustomerDetailsTableRowHelper rowHelper) {
		this.rowHelper = rowHelper;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1337
	public ArrayList dynamicGetCollection(SelectionCriteria sc, boolean hasInvoicePerActivity, boolean p2, boolean hasMinInvoiceAmntToBeReached, boolean hasExportDelNoteInfo, boolean hasPrintTransportLabelsInAdv, boolean p6, boolean hasEDIFaktUS, boolean hasContractPOSubcontractor) {
		return null;
	}
}
