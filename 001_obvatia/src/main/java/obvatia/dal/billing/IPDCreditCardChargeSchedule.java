/*
 * Extends the generic CreditCardChargeSchedule delegate with operations on links between a
 * schedule ID and either a contract component or a customer: create, store and existence checks
 * for both, plus load and delete for customers only.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.CreditCardChargeSchedule;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the CreditCardChargeSchedule records.
 */
public interface IPDCreditCardChargeSchedule extends IPersistenceDelegate<CreditCardChargeSchedule> {

	public void createContractComponentCCChargeSchLink(long contractComponentID, long scheduleID) throws ServerArchipelException;

	public void createCustomerCCChargeScheduleLink(long customerID, long scheduleID) throws ServerArchipelException;

	/**
	 * Note the spelling existsContractCCCChargeSchedule when calling or implementing it.
	 */
	public boolean existsContractCCCChargeSchedule(long contractComponentID) throws ServerArchipelException;

	public boolean existsCustomerCCChargeSchedule(long customerID) throws ServerArchipelException;

	/**
	 * Takes a whole schedule object, not a key, and returns its long ID.
	 */
	public long getCreditCardChargeScheduleID(CreditCardChargeSchedule creditCardChargeSchedule) throws ServerArchipelException;

	public CreditCardChargeSchedule getCustomerCCChargeSchedule(long customerID) throws ServerArchipelException;

	public void storeContractComponentCCChargeSchLink(long contractComponentID, long scheduleID) throws ServerArchipelException;

	public void storeCustomerCCChargeScheduleLink(long customerID, long scheduleID) throws ServerArchipelException;

	/**
	 * Takes only the customer ID, with no schedule ID, unlike the create and store link calls.
	 */
	public void deleteCustomerCCChargeScheduleLink(long customerID) throws ServerArchipelException;
}
