package obvatia.bl.invgen.comparator;


/**
 * TODO
 */
public class ComparatorInvoiceLine {
}
