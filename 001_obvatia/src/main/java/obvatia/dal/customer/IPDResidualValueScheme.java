package obvatia.dal.customer;

import obvatia.bl.customer.ResidualValueScheme;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d residual value scheme.
 */
public interface IPDResidualValueScheme extends IPersistenceDelegate<ResidualValueScheme> {

}
