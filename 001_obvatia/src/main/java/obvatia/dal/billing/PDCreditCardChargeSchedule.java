/*
 * Finds credit card charge schedules and keeps the link tables that give a customer or a contract
 * component its schedule, using the query and execute helpers of BillingMappedPD. Each link row
 * pairs one owner id with one schedule id, and the store methods only update a row that a create
 * call wrote before.
 */
package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CreditCardChargeSchedule;
import obvatia.exceptions.ServerArchipelException;

/**
 * Credit card charge schedules (CREDITCARDCHARGESCHEDULE) and their links to customers
 * (CUSTOMERCCCHARGESCHEDULE) and contract components (CONTRACTCOMPCCCHARGESCHEDULE).
 */
@Repository
public class PDCreditCardChargeSchedule extends BillingMappedPD<CreditCardChargeSchedule> implements IPDCreditCardChargeSchedule {

	/**
	 * Link table names, joined into the SQL texts below.
	 */
	private static final String CUSTOMER_LINK = "CUSTOMERCCCHARGESCHEDULE";
	private static final String CONTRACT_LINK = "CONTRACTCOMPCCCHARGESCHEDULE";

	public PDCreditCardChargeSchedule() {
		super(CreditCardChargeSchedule.class);
	}

	/** The ID of the schedule with the same type and days; -1 when there is none. */
	@Override
	public long getCreditCardChargeScheduleID(CreditCardChargeSchedule schedule) throws ServerArchipelException {
		return findUnique(schedule, "TYPE", "DAYOFMONTH", "DAYOFWEEK", "DAYOFWEEKINMONTH");
	}

	@Override
	public CreditCardChargeSchedule getCustomerCCChargeSchedule(long customerID) throws ServerArchipelException {
		// The schedule is found through the customer's link row; the = subquery expects at most
		// one link per customer.
		return queryOne(getSelect() + " where CREDITCARDCHARGESCHEDULE_ID = (select CREDITCARDCHARGESCHEDULE_ID from " + CUSTOMER_LINK + " where CUSTOMER_ID = ?)",
				customerID);
	}

	@Override
	public boolean existsCustomerCCChargeSchedule(long customerID) throws ServerArchipelException {
		// A count above zero means the customer already has a link, so the store method applies
		// rather than create.
		return queryLong("select count(*) from " + CUSTOMER_LINK + " where CUSTOMER_ID = ?", customerID) > 0;
	}

	@Override
	public void createCustomerCCChargeScheduleLink(long customerID, long scheduleID) throws ServerArchipelException {
		execute("insert into " + CUSTOMER_LINK + " (CUSTOMER_ID, CREDITCARDCHARGESCHEDULE_ID) values (?, ?)", customerID, scheduleID);
	}

	@Override
	public void storeCustomerCCChargeScheduleLink(long customerID, long scheduleID) throws ServerArchipelException {
		// Changes the schedule of an existing link; with no link row for the customer, nothing is
		// updated.
		execute("update " + CUSTOMER_LINK + " set CREDITCARDCHARGESCHEDULE_ID = ? where CUSTOMER_ID = ?", scheduleID, customerID);
	}

	@Override
	public void deleteCustomerCCChargeScheduleLink(long customerID) throws ServerArchipelException {
		// Removes only the customer's link rows; the schedule row itself stays.
		execute("delete from " + CUSTOMER_LINK + " where CUSTOMER_ID = ?", customerID);
	}

	@Override
	public boolean existsContractCCCChargeSchedule(long contractComponentID) throws ServerArchipelException {
		return queryLong("select count(*) from " + CONTRACT_LINK + " where CONTRACTCOMPONENT_ID = ?", contractComponentID) > 0;
	}

	@Override
	public void createContractComponentCCChargeSchLink(long contractComponentID, long scheduleID) throws ServerArchipelException {
		execute("insert into " + CONTRACT_LINK + " (CONTRACTCOMPONENT_ID, CREDITCARDCHARGESCHEDULE_ID) values (?, ?)", contractComponentID, scheduleID);
	}

	@Override
	public void storeContractComponentCCChargeSchLink(long contractComponentID, long scheduleID) throws ServerArchipelException {
		// Parameters go schedule first, component second, the reverse of the insert.
		execute("update " + CONTRACT_LINK + " set CREDITCARDCHARGESCHEDULE_ID = ? where CONTRACTCOMPONENT_ID = ?", scheduleID, contractComponentID);
	}
}
