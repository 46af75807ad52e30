package obvatia.dal.pwb;

/**
 * IPDClientInvoiceCategoryCharge.
 */
public interface IPDClientInvoiceCategoryCharge {

}
