package obvatia.dal.billing;

import obvatia.dal.PersistenceDelegate;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for GenericInvoiceHeader.
 */
@Repository
public class PDGenericInvoiceHeader extends PersistenceDelegate {

}
