package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The export of invoices to the SMG system.
 */
@Service
public class ProcessExportInvoicesSMG {

}
