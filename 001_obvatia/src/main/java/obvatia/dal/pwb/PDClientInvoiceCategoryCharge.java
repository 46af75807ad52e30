package obvatia.dal.pwb;

import org.springframework.stereotype.Repository;

/**
 * Charges per client invoice category (no caller reads or writes them yet).
 */
@Repository
public class PDClientInvoiceCategoryCharge implements IPDClientInvoiceCategoryCharge {
}
