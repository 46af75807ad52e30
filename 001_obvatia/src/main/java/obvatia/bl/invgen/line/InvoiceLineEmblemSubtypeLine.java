package obvatia.bl.invgen.line;


/**
 * TODO
 */
public class InvoiceLineEmblemSubtypeLine {
}
