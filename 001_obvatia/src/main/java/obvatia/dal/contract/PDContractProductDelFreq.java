package obvatia.dal.contract;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the delivery frequencies of the contract products (no query of its own is used yet).
 */
@Repository
public class PDContractProductDelFreq implements IPDContractProductDelFreq {
}
