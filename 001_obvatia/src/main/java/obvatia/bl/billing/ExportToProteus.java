package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The export of customers and departments to the Proteus system.
 */
@Service
public class ExportToProteus {

}
