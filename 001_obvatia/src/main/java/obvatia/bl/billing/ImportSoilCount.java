package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The import of soil-count files.
 */
@Service
public class ImportSoilCount {

}
