package obvatia.dal.contract;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.EDI_O_Invoice;
import obvatia.dal.garment.MappedPD;

/**
 * The outgoing EDI invoice records (table EDI_O_INVOICE): a header record and one record per line
 * of the invoices of contract purchase orders, read by the EDI export.
 */
@Repository
public class PDEDI_O_Invoice extends MappedPD<EDI_O_Invoice> implements IPDEDI_O_Invoice {

	/**
	 * The mapping works on table EDI_O_INVOICE and adds no query of its own.
	 */
	public PDEDI_O_Invoice() {
		super(EDI_O_Invoice.class, "EDI_O_INVOICE");
	}
}
