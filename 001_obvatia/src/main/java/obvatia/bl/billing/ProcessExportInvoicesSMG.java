package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ProcessExportInvoicesSMG
 */
@Service
public class ProcessExportInvoicesSMG {

}
