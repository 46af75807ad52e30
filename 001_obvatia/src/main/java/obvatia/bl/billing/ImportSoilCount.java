package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ImportSoilCount
 */
@Service
public class ImportSoilCount {

}
