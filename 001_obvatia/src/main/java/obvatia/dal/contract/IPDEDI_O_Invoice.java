package obvatia.dal.contract;

import obvatia.bl.contract.EDI_O_Invoice;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d e d i o invoice.
 */
public interface IPDEDI_O_Invoice extends IPersistenceDelegate<EDI_O_Invoice> {

}
