package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.CreditCardChargeSchedule;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the CreditCardChargeSchedule records.
 */
public interface IPDCreditCardChargeSchedule extends IPersistenceDelegate<CreditCardChargeSchedule> {

	public void createContractComponentCCChargeSchLink(long id, long id1) throws ServerArchipelException;

	public void createCustomerCCChargeScheduleLink(long id, long id1) throws ServerArchipelException;

	public boolean existsContractCCCChargeSchedule(long id) throws ServerArchipelException;

	public boolean existsCustomerCCChargeSchedule(long id) throws ServerArchipelException;

	public long getCreditCardChargeScheduleID(CreditCardChargeSchedule creditCardChargeSchedule) throws ServerArchipelException;

	public CreditCardChargeSchedule getCustomerCCChargeSchedule(long customerID) throws ServerArchipelException;

	public void storeContractComponentCCChargeSchLink(long id, long id1) throws ServerArchipelException;

	public void storeCustomerCCChargeScheduleLink(long id, long id1) throws ServerArchipelException;

	public void deleteCustomerCCChargeScheduleLink(long id) throws ServerArchipelException;
}
