package obvatia.bl.billing;

/**
 * InvoiceHeaderUtil
 */
public class InvoiceHeaderUtil {

}
