package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerDetailsTableRowHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Customer table p d helper.
 */
@Repository
@Scope("prototype")
public class CustomerTablePDHelper {

	/**
	 * Prototype scope gives each lookup its own instance, so one caller's row helper is not seen
	 * by another.
	 */
	private CustomerDetailsTableRowHelper rowHelper;

	public void setRowHelper(CustomerDetailsTableRowHelper rowHelper) {
		this.rowHelper = rowHelper;
	}

	/**
	 * The customers the criteria select, with their details, each mapped by the row helper (set
	 * before, with the same module flags as these) to the row it shows.
	 */
	public ArrayList dynamicGetCollection(SelectionCriteria sc, boolean hasInvoicePerActivity, boolean isMAL, boolean hasMinInvoiceAmntToBeReached, boolean hasExportDelNoteInfo, boolean hasPrintTransportLabelsInAdv, boolean isAMM, boolean hasEDIFaktUS, boolean hasContractPOSubcontractor) throws ServerArchipelException {
		ArrayList customers = Main.getBean(IPDCustomer.class).getDetailsCollection(sc);
		// Without a row helper, the customers come back unmapped.
		if (rowHelper != null) {
			for (Object customer : customers) {
				// An element that is not a Customer throws ClassCastException.
				rowHelper.mapObjectToRow((obvatia.bl.customer.Customer) customer, false);
			}
		}
		// Returns the list that getDetailsCollection returned.
		return customers;
	}
}
