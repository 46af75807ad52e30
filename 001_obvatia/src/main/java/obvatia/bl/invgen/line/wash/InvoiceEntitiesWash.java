package obvatia.bl.invgen.line.wash;


/**
 * TODO
 */
public class InvoiceEntitiesWash {
}
