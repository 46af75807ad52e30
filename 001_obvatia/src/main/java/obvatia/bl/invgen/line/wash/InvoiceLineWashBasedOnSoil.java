package obvatia.bl.invgen.line.wash;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.GenericService;

/**
 * Wash lines based on the soiled (counted) quantities instead of the deliveries. (its members are still to be written from their callers).
 */
@Service
@Scope("prototype")
public class InvoiceLineWashBasedOnSoil extends GenericService {
}
