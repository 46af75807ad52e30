package obvatia.dal.erp;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the erp i dialog flex fields objects.
 */
public interface IPDErpIDialogFlexFields {

	/**
	 * The lookup is by customer number, not customer id. Fields come in their sequence.
	 */
	ArrayList<DialogFlexFields> getErpFlexFieldsForCustomer(long customerNumber) throws ServerArchipelException;
}
