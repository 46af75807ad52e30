package obvatia.dal.billing.bm6;

import obvatia.dal.PersistenceDelegate;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for ContractProductBM6.
 */
@Repository
public class PDContractProductBM6 extends PersistenceDelegate {

}
