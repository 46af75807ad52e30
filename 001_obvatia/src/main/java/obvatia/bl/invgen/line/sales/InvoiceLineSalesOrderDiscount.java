package obvatia.bl.invgen.line.sales;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.GenericService;

/**
 * TODO
 */
@Service
@Scope("prototype")
public class InvoiceLineSalesOrderDiscount extends GenericService {
}
