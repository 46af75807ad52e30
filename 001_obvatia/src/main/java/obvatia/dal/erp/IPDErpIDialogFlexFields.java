package obvatia.dal.erp;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d erp i dialog flex fields.
 */
public interface IPDErpIDialogFlexFields {

	ArrayList<DialogFlexFields> getErpFlexFieldsForCustomer(long p0) throws ServerArchipelException;
}
