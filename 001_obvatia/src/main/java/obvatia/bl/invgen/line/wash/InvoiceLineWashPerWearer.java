package obvatia.bl.invgen.line.wash;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.GenericService;

/**
 * Wash lines per wearer, from the delivery notes. (its members are still to be written from their callers).
 */
@Service
@Scope("prototype")
public class InvoiceLineWashPerWearer extends GenericService {
}
