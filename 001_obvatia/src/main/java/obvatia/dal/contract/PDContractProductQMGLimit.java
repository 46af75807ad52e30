package obvatia.dal.contract;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the quantity management limits of the contract products (no query of its own is used yet).
 */
@Repository
public class PDContractProductQMGLimit implements IPDContractProductQMGLimit {
}
