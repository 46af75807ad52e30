package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The export of invoices to the Stralfors print and distribution service.
 */
@Service
public class ExportInvoicesToStralfors {

}
