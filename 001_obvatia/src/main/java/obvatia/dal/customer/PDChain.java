package obvatia.dal.customer;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Chain;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The chains customers belong to (table CHAIN).
 */
@Repository
public class PDChain extends MappedPD<Chain> implements IPDChain {

	public PDChain() {
		super(Chain.class);
	}

	/** The chains of the customers that are their own debtor and are invoiced by the business unit. */
	@Override
	public List<Chain> getChainsForDebtorsForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		// C.CUSTOMER_ID = C.DEBTOR_ID keeps customers that are their own debtor; the IN subquery
		// lists each chain once however many customers match.
		return query(getSelect() + " where CHAIN_ID in (select C.CHAIN_ID from CUSTOMER C, CUSTOMERACTIVITIES CA where C.CUSTOMER_ID = C.DEBTOR_ID "
				+ "and CA.CUSTOMER_ID = C.CUSTOMER_ID and CA.INVOICEBUSINESSUNIT_ID = ?) order by CODE", businessUnitID);
	}
}
