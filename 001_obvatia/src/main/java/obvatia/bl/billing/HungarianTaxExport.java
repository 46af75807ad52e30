package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * HungarianTaxExport
 */
@Service
public class HungarianTaxExport {

}
