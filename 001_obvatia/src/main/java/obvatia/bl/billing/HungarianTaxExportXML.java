package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The XML export of invoices for the Hungarian tax authority.
 */
@Service
public class HungarianTaxExportXML {

}
