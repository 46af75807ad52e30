package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

/**
 * The special size charge prices of the general price lists; the price lookups read them through
 * the price helpers, this delegate has no queries of its own.
 */
@Repository
public class PDGeneralSpecSizeChargePrice implements IPDGeneralSpecSizeChargePrice {
}
