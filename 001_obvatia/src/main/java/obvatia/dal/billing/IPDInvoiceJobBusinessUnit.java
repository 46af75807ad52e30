package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the InvoiceJobBusinessUnit records.
 */
public interface IPDInvoiceJobBusinessUnit extends IPersistenceDelegate<InvoiceJobBusinessUnit> {

}
