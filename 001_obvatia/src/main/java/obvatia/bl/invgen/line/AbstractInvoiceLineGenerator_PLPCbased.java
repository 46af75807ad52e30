package obvatia.bl.invgen.line;


/**
 * TODO
 */
public abstract class AbstractInvoiceLineGenerator_PLPCbased extends AbstractInvoiceLineGenerator {
}
