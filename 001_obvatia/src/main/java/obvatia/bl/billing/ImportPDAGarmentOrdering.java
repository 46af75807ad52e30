package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ImportPDAGarmentOrdering
 */
@Service
public class ImportPDAGarmentOrdering {

}
