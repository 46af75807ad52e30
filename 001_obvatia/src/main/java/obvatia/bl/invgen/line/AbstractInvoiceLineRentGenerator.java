package obvatia.bl.invgen.line;


/**
 * TODO
 */
public abstract class AbstractInvoiceLineRentGenerator extends AbstractInvoiceLineGenerator {
}
