package obvatia.dal.billing;

import java.sql.Date;
import java.util.List;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of customer statements: a statement is an invoice header of document type 2 whose
 * statement lines list the customer's open AR transactions at the cut-off date.
 */
public interface IPDStatement {

	/** Bill-to customers of the business unit with open AR transactions at the cut-off date, in the given ranges; 0 / null bounds are open. */
	public List<Long> getCustomersForStatement(long businessUnitID, Date cutOffDate, long minCustNo, long maxCustNo, long frequencyID,
			String minChainCode, String maxChainCode) throws ServerArchipelException;

	/** The customer's open balance (debits minus credits still open) at the cut-off date. */
	public double getOpenBalance(long customerID, Date cutOffDate) throws ServerArchipelException;

	/** Creates the statement header with its lines (the open AR transactions) and returns its ID. */
	public long createStatement(long customerID, long businessUnitID, Date statementDate, Date cutOffDate, double balance, long layoutID)
			throws ServerArchipelException;
}
