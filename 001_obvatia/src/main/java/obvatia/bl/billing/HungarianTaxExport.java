package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The reporting of invoices to the Hungarian tax authority.
 */
@Service
public class HungarianTaxExport {

}
