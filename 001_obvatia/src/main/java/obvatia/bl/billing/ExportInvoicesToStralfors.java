package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ExportInvoicesToStralfors
 */
@Service
public class ExportInvoicesToStralfors {

}
