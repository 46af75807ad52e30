/*
 * Answers questions about a customer's garment dispenser settings from CUSTOMERGARMENTDISPENSER:
 * whether any row exists, whether one has a given interface type or a general or related pool
 * flag, and which interface type applies. The yes/no checks count matching rows and report true
 * for one or more.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.exceptions.ServerArchipelException;

/**
 * Garment dispenser settings of customers (CUSTOMERGARMENTDISPENSER).
 */
@Repository
public class PDCustomerGarmentDispenser extends MappedPD<CustomerGarmentDispenser> implements IPDCustomerGarmentDispenser {

	public PDCustomerGarmentDispenser() {
		super(CustomerGarmentDispenser.class);
	}

	@Override
	public boolean existsCGDForCustomer(long customerID, int interfaceType) throws ServerArchipelException {
		// Matches on INTERFACEI, the same column getCGDInterfaceType reads.
		return queryLong("select count(*) from CUSTOMERGARMENTDISPENSER where CUSTOMER_ID = ? and INTERFACEI = ?", customerID, interfaceType) > 0;
	}

	@Override
	public int getCGDInterfaceType(long customerID) throws ServerArchipelException {
		// Rows are ordered by CUSTOMERGARMENTDISPENSER_ID, so the lowest id's INTERFACEI is the
		// one meant.
		long type = queryLong("select INTERFACEI from CUSTOMERGARMENTDISPENSER where CUSTOMER_ID = ? order by CUSTOMERGARMENTDISPENSER_ID", customerID);
		// A zero result becomes -1; any other value is cast to int.
		return type == 0 ? -1 : (int) type;
	}

	@Override
	public boolean isGeneralPoolCustomerGarmentDispenser(long customerID) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMERGARMENTDISPENSER where CUSTOMER_ID = ? and GENERALPOOL = 'Y'", customerID) > 0;
	}

	@Override
	public boolean existsGarmentDispenserForCustomer(long customerID) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMERGARMENTDISPENSER where CUSTOMER_ID = ?", customerID) > 0;
	}

	@Override
	public boolean isRelatedPoolCustomerGarmentDispenser(long customerID) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMERGARMENTDISPENSER where CUSTOMER_ID = ? and RELATEDPOOL = 'Y'", customerID) > 0;
	}
}
