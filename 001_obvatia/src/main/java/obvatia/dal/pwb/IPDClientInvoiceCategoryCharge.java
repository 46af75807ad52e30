package obvatia.dal.pwb;

/**
 * Persistence delegate of client invoice category charge.
 */
public interface IPDClientInvoiceCategoryCharge {

}
