package obvatia.bl.invgen.line;

import obvatia.bl.GenericService;

/**
 * TODO
 */
public abstract class AbstractInvoiceLineGenerator extends GenericService {
}
