package obvatia.bl.invgen.line.rent;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.GenericService;

/**
 * Rent lines of a periodical invoice from the status quo of sets (changes per week). (its members are still to be written from their callers).
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSQSet extends GenericService {
}
