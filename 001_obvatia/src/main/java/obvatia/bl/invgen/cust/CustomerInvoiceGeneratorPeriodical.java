package obvatia.bl.invgen.cust;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.GenericService;

/**
 * TODO
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorPeriodical extends GenericService {
}
