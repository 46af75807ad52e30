package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * HungarianTaxExportXML
 */
@Service
public class HungarianTaxExportXML {

}
