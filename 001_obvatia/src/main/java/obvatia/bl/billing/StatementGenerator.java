/*
 * Two transactional entry points, one joining the caller's transaction (REQUIRED) and one opening
 * its own (REQUIRES_NEW), both delegate to generateStatements. generateStatements fetches the
 * customer IDs of a business unit, skips zero balances unless asked not to, creates one statement
 * per remaining customer and drives the progress bar. generateFinanceChargesOnTrans reads two
 * system settings and stops early without a positive percentage. Otherwise, for each overdue row
 * of every business unit, it creates a finance charge of one month's interest, raised to the
 * minimum when that is higher. The progress listener may be null everywhere, and each use of it is
 * guarded.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDStatement;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Generates the customer statements of a business unit and the finance charges on overdue debits.
 * Each statement made is reported to the progress listener as a processed object (its ID), so the
 * caller can print and export it.
 */
@Service
@Scope("prototype")
public class StatementGenerator extends GenericService {

	/**
	 * Data-access objects; every query and insert in this class goes through them.
	 */
	private IPDStatement pdStatement;
	private IPDFinanceCharge pdFinanceCharge;

	@AbsTransactional(propagation = AbsPropagation.REQUIRED, doCommit = true)
	public void generateStatementsOnTrans(ProxyCallbackProgressListenerWithLogger proxyPL, int sortOn, Date cutOffDate, Date statementDate,
			long minCustNo, long maxCustNo, long frequencyID, boolean includeZeroAmount, String minChainCode, String maxChainCode,
			long layoutID, long businessUnitID, int calledFromProcess) throws ServerArchipelException {
		generateStatements(proxyPL, cutOffDate, statementDate, minCustNo, maxCustNo, frequencyID, includeZeroAmount, minChainCode,
				maxChainCode, layoutID, businessUnitID);
	}

	/** Same as {@link #generateStatementsOnTrans}, committed in a transaction of its own per business unit. */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void generateStatementsOnDifferentTransaction(ProxyCallbackProgressListenerWithLogger proxyPL, int sortOn, Date cutOffDate,
			Date statementDate, long minCustNo, long maxCustNo, long frequencyID, boolean includeZeroAmount, String minChainCode,
			String maxChainCode, long layoutID, long businessUnitID, int calledFromProcess) throws ServerArchipelException {
		generateStatements(proxyPL, cutOffDate, statementDate, minCustNo, maxCustNo, frequencyID, includeZeroAmount, minChainCode,
				maxChainCode, layoutID, businessUnitID);
	}

	private void generateStatements(ProxyCallbackProgressListenerWithLogger proxyPL, Date cutOffDate, Date statementDate, long minCustNo,
			long maxCustNo, long frequencyID, boolean includeZeroAmount, String minChainCode, String maxChainCode, long layoutID,
			long businessUnitID) throws ServerArchipelException {
		// Customer IDs filtered by business unit, cut-off date, customer number range, frequency
		// and chain code range. The size of this list sets the length of the progress bar.
		List<Long> customers = pdStatement.getCustomersForStatement(businessUnitID, cutOffDate, minCustNo, maxCustNo, frequencyID,
				minChainCode, maxChainCode);
		if (proxyPL != null) {
			proxyPL.setNoOfSubunitsBar(customers.size());
		}
		int made = 0;
		for (Long customerID : customers) {
			// Cancellation is checked before each customer, so only statements created before the
			// cancel are counted in the final message.
			if (proxyPL != null && proxyPL.isProcessCancelled()) {
				break;
			}
			double balance = pdStatement.getOpenBalance(customerID, cutOffDate);
			// A balance of exactly 0 gets a statement only when includeZeroAmount is true. Any
			// non-zero balance, negative ones such as -25.00 included, always gets one.
			if (balance != 0 || includeZeroAmount) {
				long statementID = pdStatement.createStatement(customerID, businessUnitID, statementDate, cutOffDate, balance, layoutID);
				made++;
				if (proxyPL != null) {
					proxyPL.addProcessedObject(Long.valueOf(statementID));
				}
			}
			// The bar advances for every customer, skipped ones included, so it reaches the list
			// size unless the run is cancelled.
			if (proxyPL != null) {
				proxyPL.incrementSubUnitsBar();
			}
		}
		if (proxyPL != null) {
			proxyPL.setMessage("Statements generated: " + made);
		}
	}

	/**
	 * Charges interest on what each customer owes past its due date at the cut-off date, at the
	 * yearly percentage of the system setting FINANCECHARGEPERCENTAGE (one month of it), with at
	 * least the amount of FINANCECHARGEMINIMUM.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRED, doCommit = true)
	public void generateFinanceChargesOnTrans(ProxyCallbackProgressListenerWithLogger proxyPL, Date cutOffDate, List<BusinessUnit> businessUnits)
			throws ServerArchipelException {
		// Either setting may come back null. A null percentage stops the run below, and a null
		// minimum simply disables the floor.
		Float yearlyPercentage = AppServer.getFloatSettingValue("FINANCECHARGEPERCENTAGE");
		Float minimum = AppServer.getFloatSettingValue("FINANCECHARGEMINIMUM");
		// A missing or non-positive percentage ends the method before any query, with a warning
		// rather than an exception.
		if (yearlyPercentage == null || yearlyPercentage.floatValue() <= 0) {
			if (proxyPL != null) {
				proxyPL.setWarningMessage("FINANCECHARGEPERCENTAGE is not set: no finance charges generated");
			}
			return;
		}
		int made = 0;
		for (BusinessUnit bu : businessUnits) {
			// Each row must hold the customer ID as a Long at index 0 and the overdue amount as a
			// Double at index 1, or the casts fail.
			for (Object[] overdue : pdFinanceCharge.getOverdueAmounts(bu.getID(), cutOffDate)) {
				long customerID = ((Long) overdue[0]).longValue();
				double overdueAmount = ((Double) overdue[1]).doubleValue();
				// One month's interest, rounded to 2 decimals. For example, an overdue amount of
				// 1200.00 at 18 percent gives 1200 * 18 / 100 / 12 = 18.00.
				double charge = ABSNumberUtils.round(overdueAmount * yearlyPercentage.doubleValue() / 100 / 12, 2);
				// The minimum raises small charges. For example, 100.00 overdue at 18 percent
				// gives 1.50, which a minimum of 5.00 lifts to 5.00.
				if (minimum != null && charge < minimum.doubleValue()) {
					charge = minimum.doubleValue();
				}
				// Only positive charges are written. A zero or negative overdue amount yields a
				// charge only when there is a positive minimum, and then the charge equals that
				// minimum.
				if (charge > 0) {
					pdFinanceCharge.createFinanceCharge(customerID, bu.getID(), cutOffDate, overdueAmount, charge);
					made++;
				}
			}
		}
		if (proxyPL != null) {
			proxyPL.setMessage("Finance charges generated: " + made);
		}
	}
}
