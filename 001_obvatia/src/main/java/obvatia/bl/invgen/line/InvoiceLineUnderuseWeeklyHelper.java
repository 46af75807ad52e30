package obvatia.bl.invgen.line;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.GenericService;

/**
 * Weekly underuse: the minimum weekly quantity against the rented and delivered quantities per week. (its members are still to be written from their callers).
 */
@Service
@Scope("prototype")
public class InvoiceLineUnderuseWeeklyHelper extends GenericService {
}
