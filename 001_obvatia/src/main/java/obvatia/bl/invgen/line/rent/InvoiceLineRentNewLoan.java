package obvatia.bl.invgen.line.rent;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.GenericService;

/**
 * Rent lines of a periodical invoice for new loans. (its members are still to be written from their callers).
 */
@Service
@Scope("prototype")
public class InvoiceLineRentNewLoan extends GenericService {
}
