package obvatia.bl.invgen.line.rent;


/**
 * TODO
 */
public class InvoiceLineRentInvoiceEntities {
}
