/*
 * Extends the generic SpecialCharge delegate with three calls: a percentage check by charge code,
 * a loader that takes an SQL string, a parent ID and a child class name and returns a raw
 * ArrayList, and a customer's tax group for a special charge.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.TaxGroup;
import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.SpecialCharge;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the SpecialCharge records.
 */
public interface IPDSpecialCharge extends IPersistenceDelegate<SpecialCharge> {

	public boolean isPercentageSpecialCharge(String code) throws ServerArchipelException;

	public ArrayList loadRelatedChildren(String sql, long parentID, String childClassName) throws ServerArchipelException;

	public TaxGroup getSpecialChargeTaxGroup(long customerID, long specialChargeID) throws ServerArchipelException;
}
