package obvatia.dal.pwb;

/**
 * IPDClientInvoiceCategory.
 */
public interface IPDClientInvoiceCategory {

}
