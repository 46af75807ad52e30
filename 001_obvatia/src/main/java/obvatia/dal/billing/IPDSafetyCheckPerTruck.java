/*
 * Adds three operations to the generic SafetyCheckPerTruck delegate: create, store and remove.
 * Each takes the truck ID separately from the record, and removal needs only the truck and safety
 * check IDs. All may throw ServerArchipelException.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the SafetyCheckPerTruck records.
 */
public interface IPDSafetyCheckPerTruck extends IPersistenceDelegate<SafetyCheckPerTruck> {

	public void createSafetyCheckPerTruck(long truckID, SafetyCheckPerTruck safetyCheckPerTruck) throws ServerArchipelException;

	public void storeSafetyCheckPerTruck(long truckID, SafetyCheckPerTruck safetyCheckPerTruck) throws ServerArchipelException;

	public void removeSafetyCheckPerTruck(long truckID, long safetyCheckID) throws ServerArchipelException;
}
