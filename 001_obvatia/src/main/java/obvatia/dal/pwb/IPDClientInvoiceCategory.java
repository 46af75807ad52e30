package obvatia.dal.pwb;

/**
 * Persistence delegate of client invoice category.
 */
public interface IPDClientInvoiceCategory {

}
