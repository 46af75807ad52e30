package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Compliancy template.
 */
public class CompliancyTemplate extends PersistentObject {

}
