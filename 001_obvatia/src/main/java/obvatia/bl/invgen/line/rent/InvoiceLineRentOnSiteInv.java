package obvatia.bl.invgen.line.rent;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.GenericService;

/**
 * TODO
 */
@Service
@Scope("prototype")
public class InvoiceLineRentOnSiteInv extends GenericService {
}
