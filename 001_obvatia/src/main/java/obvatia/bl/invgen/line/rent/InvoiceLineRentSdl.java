package obvatia.bl.invgen.line.rent;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.GenericService;

/**
 * Rent lines of a periodical invoice from the standard delivery lines (in advance and in arrear). (its members are still to be written from their callers).
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSdl extends GenericService {
}
