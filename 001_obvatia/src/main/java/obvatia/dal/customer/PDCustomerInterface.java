package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInterface;
import obvatia.bl.plant.Plant;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The customer records of the CRM interface (table CUSTOMERINTERFACE) and the chains and national
 * accounts they bring in.
 */
@Repository
public class PDCustomerInterface extends MappedPD<CustomerInterface> implements IPDCustomerInterface {

	public PDCustomerInterface() {
		super(CustomerInterface.class);
	}

	/** Creates the chain and the national account the record names when none with their codes exists yet. */
	@Override
	public void AddChainAndNationalAccount(CustomerInterface ci) throws ServerArchipelException {
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		// A null code creates nothing. The chain's description also fills its NAME.
		if (ci.getChainCode() != null && queryLong("select count(*) from CHAIN where CODE = ?", ci.getChainCode()) == 0) {
			execute("insert into CHAIN (CHAIN_ID, CODE, NAME, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (CHAIN_SEQ.nextval, ?, ?, ?, ?, ?)", ci.getChainCode(),
					ci.getChainDescription(), ci.getChainDescription(), getSysUserID(), now);
		}
		// A national account gets only its code; an existing one with that code is left untouched.
		if (ci.getNationalAccountCode() != null && queryLong("select count(*) from NATIONALACCOUNT where CODE = ?", ci.getNationalAccountCode()) == 0) {
			execute("insert into NATIONALACCOUNT (NATIONALACCOUNT_ID, CODE, SYSTEMUSER_ID, TIMESTAMP) values (NATIONALACCOUNT_SEQ.nextval, ?, ?, ?)",
					ci.getNationalAccountCode(), getSysUserID(), now);
		}
	}

	/** Links the customer to the chain and the national account the record names (none when it names none). */
	@Override
	public void changeChainAndNationalAccount(CustomerInterface ci, Plant plant, Customer cust) throws ServerArchipelException {
		// max picks a single id when several rows share a code. A null or unknown code makes the
		// subquery null, so the customer's link is cleared.
		execute("update CUSTOMER set CHAIN_ID = (select max(CHAIN_ID) from CHAIN where CODE = ?), "
				+ "NATIONALACCOUNT_ID = (select max(NATIONALACCOUNT_ID) from NATIONALACCOUNT where CODE = ?) where CUSTOMER_ID = ?",
				ci.getChainCode(), ci.getNationalAccountCode(), cust.getID());
	}

	/** Sets the processing status of the record of the deliver-to customer and plant. */
	@Override
	public void updateStatusForCRMI(long delToCustomer, String plantNumber, long recNum, int status) throws ServerArchipelException {
		// The record is found by deliver-to customer, plant number and RECNUM together.
		execute("update CUSTOMERINTERFACE set STATUS = ? where DELTOCUSTOMER = ? and PLANTNUMBER = ? and RECNUM = ?", status, delToCustomer, plantNumber, recNum);
	}
}
