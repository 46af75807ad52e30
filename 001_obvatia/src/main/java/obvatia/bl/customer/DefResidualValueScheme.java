package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Def residual value scheme.
 */
public class DefResidualValueScheme extends PersistentObject {

}
