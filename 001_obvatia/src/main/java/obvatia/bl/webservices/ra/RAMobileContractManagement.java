package obvatia.bl.webservices.ra;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Contract changes made on the Route Assistant; the Route Assistant services hold it for their
 * contract processing.
 */
@Service
@Scope("prototype")
public class RAMobileContractManagement {
}
