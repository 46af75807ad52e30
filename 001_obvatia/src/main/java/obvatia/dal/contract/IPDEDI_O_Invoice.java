package obvatia.dal.contract;

import obvatia.bl.contract.EDI_O_Invoice;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the e d i o invoice objects.
 */
public interface IPDEDI_O_Invoice extends IPersistenceDelegate<EDI_O_Invoice> {

}
