package obvatia.bl.invgen.line.wash;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.GenericService;

/**
 * Wash lines of leased garments, per wearer inventory. (its members are still to be written from their callers).
 */
@Service
@Scope("prototype")
public class InvoiceLineWashLease extends GenericService {
}
