package obvatia.dal.customer;

import obvatia.bl.customer.ResidualValueScheme;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the residual value scheme objects.
 */
public interface IPDResidualValueScheme extends IPersistenceDelegate<ResidualValueScheme> {

}
