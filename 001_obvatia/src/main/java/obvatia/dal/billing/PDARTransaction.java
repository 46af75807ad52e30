/*
 * Reads and updates accounts receivable rows with the helpers of BillingMappedPD: getSelect gives
 * a select over ARTRANSACTION to which where clauses are appended, and query, queryOne, queryLong,
 * queryDouble and execute run SQL with positional binds. OPEN_AMOUNT and OPEN_DEBITS are SQL
 * fragments shared by the balance sums and the open-debit lists, so changing either changes all of
 * those methods at once. create inserts the row through the base class and then rewrites its
 * details with storeDetailsInProcessBCI. getDBColumnByProperty and getSQLCondition map the
 * customer property and the aging conditions for criteria queries, and many interface methods
 * throw UnsupportedOperationException.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionDetail;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.ProcessCreditCardTransactionElectronicPayment.Amount;
import obvatia.bl.billing.ProcessCreditCardTransactionElectronicPayment;
import obvatia.bl.customer.Customer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.product.SqlRows;
import obvatia.dto.ra.OpenInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Accounts receivable transactions (ARTRANSACTION): debits (D) for invoices, credits (C) for payments and credit notes; open until applied in full.
 */
@Repository
public class PDARTransaction extends BillingMappedPD<ARTransaction> implements IPDARTransaction {

	/** The open amount of a row: what is left of it, debits positive. */
	private static final String OPEN_AMOUNT = "decode(DEBITCREDIT, 'D', 1, -1) * (AMOUNT - nvl(TOTALAPPLIEDAMOUNT, 0))";
	/**
	 * Starts with " where", so it must come right after a select or a table name, and any further
	 * condition must begin with " and". Because it keeps only debits, the decode in OPEN_AMOUNT is
	 * always +1 wherever the two are combined.
	 */
	private static final String OPEN_DEBITS = " where ISOPEN_YN = 'Y' and DEBITCREDIT = 'D'";


	/**
	 * Gives the base class the mapped class and a property=column pair that ties the
	 * billToCustomerLinK property to BILLTOCUSTOMER_LINK_ID, the column every customer filter here
	 * uses.
	 */
	public PDARTransaction() {
		super(ARTransaction.class, "billToCustomerLinK=BILLTOCUSTOMER_LINK_ID");
	}

	/** The transactions are to be exported again. */
	@Override
	public void resetExportedFlag(ArrayList arTransactionCollection, boolean customerExport) throws ServerArchipelException {
		// Runs one update per element, and each element is cast to ARTransaction, so any other
		// type throws ClassCastException partway through the list. An empty list changes nothing,
		// and EXPORTSTATUS becomes 0 whatever it was before.
		for (Object ar : arTransactionCollection) {
			execute("update ARTRANSACTION set EXPORTSTATUS = 0 where ARTRANSACTION_ID = ?", ((ARTransaction) ar).getID());
		}
	}

	/**
	 * Whether the amount closes all the customer's open debits of the cash-delay type (other than
	 * the invoice's); they are put in the list given.
	 */
	@Override
	public boolean canCloseCashDelaysTransactions(long customerId, long cashDelayTypeId, double amountToPay, long invoiceArTransactionId,
			ArrayList selectedCashDelays) throws ServerArchipelException {
		// Only open debits of this customer and type are read, and the invoice's own debit is
		// excluded by its ID, oldest first.
		ArrayList<ARTransaction> delays = query(getSelect() + OPEN_DEBITS + " and BILLTOCUSTOMER_LINK_ID = ? and ARTRANSACTIONTYPE_ID = ? and ARTRANSACTION_ID <> ?"
				+ " order by ARTRANSACTIONDATE", customerId, cashDelayTypeId, invoiceArTransactionId);
		// Each row's open part is its loaded amount minus its applied amount. For example, delays
		// of 40 (10 applied) and 25 (none applied) sum to 55.
		double open = delays.stream().mapToDouble(ar -> ar.getAmount() - ar.getAppliedAmount()).sum();
		// Every delay found is added to the caller's list even when the method then returns false,
		// so the caller must check the result before acting on the list.
		selectedCashDelays.addAll(delays);
		// No delays gives false, even when amountToPay is 0. Otherwise the totals must agree
		// within half a cent: open 55.00 against a payment of 54.996 gives true, while 54.99 gives
		// false.
		return !delays.isEmpty() && Math.abs(open - amountToPay) < 0.005;
	}

	/** The part of the transaction's amount not matched by its details. */
	@Override
	public double getNotInBalanceAmount(long arTransactionId) throws ServerArchipelException {
		// A correlated subquery sums the details, and nvl turns "no details" into 0. A transaction
		// of 120 with details summing to 100 returns 20, and one with no details returns its full
		// 120.
		return queryDouble("select AR.AMOUNT - nvl((select sum(D.AMOUNT) from ARTRANSACTIONDETAIL D where D.ARTRANSACTION_ID = AR.ARTRANSACTION_ID), 0)"
				+ " from ARTRANSACTION AR where AR.ARTRANSACTION_ID = ?", arTransactionId);
	}

	/** The customer's latest payment (credit), cash debits included when asked. */
	@Override
	public ARTransaction getLastCollectedARTransaction(long customerId, boolean processCashDebits) throws ServerArchipelException {
		// Credits always match, but a debit of PAYMENTTYPE 1 matches only when the
		// processCashDebits bind compares equal to 'Y'. Sorting by date then ID puts the newest
		// row first, with ties on date going to the higher ID.
		return queryOne(getSelect() + " where BILLTOCUSTOMER_LINK_ID = ? and (DEBITCREDIT = 'C' or (? = 'Y' and PAYMENTTYPE = 1))"
				+ " order by ARTRANSACTIONDATE desc, ARTRANSACTION_ID desc", customerId, processCashDebits);
	}

	/** The transactions under the parent (of the type, when above 0). */
	@Override
	public ArrayList getAllChildTransactions(long parentId, int transactionType) throws ServerArchipelException {
		// transactionType is bound twice. A value of 0 or below makes "? <= 0" true and turns the
		// type filter off, while a positive value must equal ARTRANSACTIONTYPE_ID: type 0 returns
		// every child, type 5 only children of type 5.
		return query(getSelect() + " where PARENTARTRANSACTION_ID = ? and (? <= 0 or ARTRANSACTIONTYPE_ID = ?) order by ARTRANSACTION_ID", parentId,
				transactionType, transactionType);
	}

	/** The ID of a transaction of the business unit, type and side made from the same original one; 0 when none. */
	@Override
	public long verifyIfAnyOtherTransactionExist(long businessUnitId, long typeId, String debitCredit, long originalArTransactionId) throws ServerArchipelException {
		// All four values must match exactly, so rows are linked through ORIGINALARTRANSACTION.
		// When several match, max returns the highest ID.
		return queryLong("select max(ARTRANSACTION_ID) from ARTRANSACTION where BUSINESSUNIT_ID = ? and ARTRANSACTIONTYPE_ID = ? and DEBITCREDIT = ?"
				+ " and ORIGINALARTRANSACTION = ?", businessUnitId, typeId, debitCredit, originalArTransactionId);
	}

	/** The open transactions of the criteria, for the aging control, each with its invoice's due date. */
	@Override
	public ArrayList getARTransForAragingControl(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		// The base class turns the criteria into a where clause, and a null clause leaves only the
		// open filter.
		String where = getSQLWhere(selectionCriteria);
		// Sorting is by transaction date alone, so rows that share a date come back in no set
		// order.
		ArrayList<ARTransaction> al = query(getSelect() + " where ISOPEN_YN = 'Y'" + (where == null ? "" : " and " + where) + " order by ARTRANSACTIONDATE",
				selectionCriteria);
		// Each row with an invoice header costs one more query, so N transactions can mean up to N
		// extra round trips.
		for (ARTransaction ar : al) {
			// A transaction with no invoice header is skipped and its header stays null.
			java.sql.Timestamp dueDate = ar.getInvoiceHeader() == null ? null
					: SqlRows.timestamp(SqlRows.value("select PAYMENTTERMSDUEDATE from INVOICEHEADER where INVOICEHEADER_ID = ?", ar.getInvoiceHeader().getID()));
			// A null due date in INVOICEHEADER leaves whatever due date the loaded header already
			// had.
			if (dueDate != null) {
				// The java.sql.Date is built from the timestamp's milliseconds, so the time of day
				// is kept in the value even though its toString shows only the date.
				ar.getInvoiceHeader().setPaymentTermsDueDate(new Date(dueDate.getTime()));
			}
		}
		// Returns the same list that query produced, with its headers updated in place.
		return al;
	}

	/** The customer of a transaction (as the criteria name it) is its bill-to customer. */
	@Override
	public String getDBColumnByProperty(String property) {
		// Criteria on "customer" therefore filter by bill-to customer. The match is
		// case-sensitive, so "Customer" falls through to the base mapping.
		return "customer".equals(property) ? "BILLTOCUSTOMER_LINK_ID" : super.getDBColumnByProperty(property);
	}

	/** The conditions of the aging criteria besides the columns: open, not of a child invoice of a consolidated invoice, of the debtor or pay-by customer; each takes its value ("null" for the first two). */
	private static final Map<String, String> AGING_CONDITIONS = Map.of("open", "ISOPEN_YN = 'Y' and ? is not null",
			"not_child_consolid", "not exists (select 1 from INVOICEHEADER IH where IH.INVOICEHEADER_ID = ARTRANSACTION.INVOICEHEADER_ID"
					+ " and IH.PARENTINVOICEHEADER_ID > 0 and IH.PARENTINVOICEHEADER_ID <> IH.INVOICEHEADER_ID) and ? is not null",
			"debtorOrPayByCust", "BILLTOCUSTOMER_LINK_ID in (select C.CUSTOMER_ID from CUSTOMER C left join CUSTOMERBILLINGINFO CBI on CBI.CUSTOMER_ID = C.CUSTOMER_ID"
					+ " where ? in (C.DEBTOR_ID, CBI.PAYBYCUSTOMER_LINK_ID))");

	/** The condition of a criterion: an aging criterion's own, else that of its column. */
	@Override
	protected String getSQLCondition(SelectionCriteria.ConditionObject co) {
		// Each aging condition has exactly one placeholder, so its criterion still supplies one
		// value like a column condition does; the "? is not null" in open and not_child_consolid
		// makes the condition false, and so drops every row, when SQL NULL is bound. In
		// debtorOrPayByCust the left join lets a customer with no CUSTOMERBILLINGINFO row still
		// match by DEBTOR_ID. The parentheses keep each condition's own "and"/"in" grouped when
		// the clauses are joined. Map.of is unmodifiable, so a new aging field means editing the
		// literal.
		return AGING_CONDITIONS.containsKey(co.field) ? "(" + AGING_CONDITIONS.get(co.field) + ")" : super.getSQLCondition(co);
	}

	/** The transaction is closed with the remark given. */
	@Override
	public void updateARTransWithClosingInfo(long arTransactionId, String reference) throws ServerArchipelException {
		// Only ISOPEN_YN and REMARK change; the applied amount stays as it was, and any earlier
		// REMARK is overwritten by the reference.
		execute("update ARTRANSACTION set ISOPEN_YN = 'N', REMARK = ? where ARTRANSACTION_ID = ?", reference, arTransactionId);
	}

	@Override
	public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeaderId) throws ServerArchipelException {
		// Passing false means the ID is used as an invoice header ID.
		return getOpenDebitArtransForCCTAcceptPayment(invoiceHeaderId, false);
	}

	/**
	 * The open debits of the invoice of a card payment, oldest first; with the
	 * flag (a statement's payment) those listed on the statement.
	 */
	@Override
	public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeaderId, boolean process) throws ServerArchipelException {
		// With process true, the same argument is bound as STATEMENTHEADER_ID, so (42, true) reads
		// the open debits listed on statement 42's lines. Sorting by date then ID keeps same-day
		// debits in a fixed order for applying payments oldest first.
		return query(getSelect() + OPEN_DEBITS + (process ? " and ARTRANSACTION_ID in (select ARTRANSACTION_ID from STATEMENTLINE where STATEMENTHEADER_ID = ?)"
				: " and INVOICEHEADER_ID = ?") + " order by ARTRANSACTIONDATE, ARTRANSACTION_ID", invoiceHeaderId);
	}

	/** The highest invoice number of the debits whose IDs are given (as applyCash collects them). */
	@Override
	public long getMaxInvNumberForDebitsInApplyCash(ArrayList arTransCollection) throws ServerArchipelException {
		// Starting at 0 means an empty list returns 0.
		long max = 0;
		// Each element is cast to Long and costs one query. The DEBITCREDIT = 'D' test means a
		// credit's ID matches no row, and nvl turns a null INVOICENUMBER into 0.
		for (Object ar : arTransCollection) {
			max = Math.max(max, queryLong("select nvl(INVOICENUMBER, 0) from ARTRANSACTION where ARTRANSACTION_ID = ? and DEBITCREDIT = 'D'",
					(Long) ar));
		}
		return max;
	}

	/** The amount applied by the cash application is added to the transaction, which closes when nothing is left open. */
	@Override
	public void updateAfterCreateCashApplication(ARTransaction ar, CashApplication cashApplication) throws ServerArchipelException {
		// The amount is bound twice: once to add it to APPLIEDAMOUNT, and once to subtract it in
		// the close test, which sees the pre-update APPLIEDAMOUNT because a SET evaluates against
		// the old row. For AMOUNT 100, applied 60 and cash 40, APPLIEDAMOUNT becomes 100 and
		// 100-60-40=0 ≤ 0.005 closes the row; cash of 39.99 leaves 0.01 and the row stays open.
		execute("update ARTRANSACTION set APPLIEDAMOUNT = nvl(APPLIEDAMOUNT, 0) + ?, ISOPEN_YN = case when AMOUNT - nvl(APPLIEDAMOUNT, 0) - ? <= 0.005"
				+ " then 'N' else 'Y' end where ARTRANSACTION_ID = ?", cashApplication.getAmount(), cashApplication.getAmount(), ar.getID());
	}

	@Override
	public ARTransaction getARTransactionByID(long arTransID) throws ServerArchipelException {
		// A lookup by primary key, so at most one row matches.
		return queryOne(getSelect() + " where ARTRANSACTION_ID = ?", arTransID);
	}

	/** The invoice's debit; 0 when none. */
	@Override
	public long getARTransactionIDByInvoiceHeaderId(long invoiceHeaderId) throws ServerArchipelException {
		// When an invoice has several debits, min returns the lowest ID.
		return queryLong("select min(ARTRANSACTION_ID) from ARTRANSACTION where INVOICEHEADER_ID = ? and DEBITCREDIT = 'D'", invoiceHeaderId);
	}

	/** The invoice's open debit amount: CHARGE without and TOTAL with the finance charges. */
	@Override
	public Map<Amount, Double> getOpenDebitAmountPerInvoice(long invoiceHeaderId) throws ServerArchipelException {
		// An EnumMap keeps the keys in Amount declaration order.
		Map<Amount, Double> m = new EnumMap<>(Amount.class);
		// CHARGE counts only rows without a parent, since nvl turns a null parent into 0, while
		// TOTAL also counts child rows. An open invoice debit of 100 plus an open child debit of 5
		// gives CHARGE 100 and TOTAL 105; nvl(sum) makes an invoice with nothing open give 0.
		m.put(Amount.CHARGE, queryDouble("select nvl(sum(" + OPEN_AMOUNT + "), 0) from ARTRANSACTION" + OPEN_DEBITS + " and INVOICEHEADER_ID = ?"
				+ " and nvl(PARENTARTRANSACTION_ID, 0) = 0", invoiceHeaderId));
		m.put(Amount.TOTAL, queryDouble("select nvl(sum(" + OPEN_AMOUNT + "), 0) from ARTRANSACTION" + OPEN_DEBITS + " and INVOICEHEADER_ID = ?", invoiceHeaderId));
		return m;
	}

	/** The open debit amount of the transactions on the statement. */
	@Override
	public Map<Amount, Double> getFinanceChargeOpenDebitAmountPerStatement(long statementHeaderId) throws ServerArchipelException {
		// Child rows are not separated here, so the single sum serves as both CHARGE and TOTAL.
		double open = queryDouble("select nvl(sum(" + OPEN_AMOUNT + "), 0) from ARTRANSACTION" + OPEN_DEBITS
				+ " and ARTRANSACTION_ID in (select ARTRANSACTION_ID from STATEMENTLINE where STATEMENTHEADER_ID = ?)", statementHeaderId);
		Map<Amount, Double> m = new EnumMap<>(Amount.class);
		m.put(Amount.CHARGE, open);
		m.put(Amount.TOTAL, open);
		return m;
	}

	@Override
	public double getRemainingBalance(long customerId) throws ServerArchipelException {
		// Unlike the debit sums, this one includes open credits, which OPEN_AMOUNT makes negative.
		// Open debits of 200 and an open credit of 50 with nothing applied give 150, and a
		// negative result means the customer is in credit.
		return queryDouble("select nvl(sum(" + OPEN_AMOUNT + "), 0) from ARTRANSACTION where ISOPEN_YN = 'Y' and BILLTOCUSTOMER_LINK_ID = ?", customerId);
	}

	/** The payment (credit of the type) recorded on the route control for the customer. */
	@Override
	public ARTransaction getPaymentARTransactionfromRouteTransaction(int type, long routeControlId, long customerId) throws ServerArchipelException {
		// All four values must match and only credits qualify; queryOne is used because a single
		// row is expected.
		return queryOne(getSelect() + " where ARTRANSACTIONTYPE_ID = ? and ROUTECONTROL_ID = ? and BILLTOCUSTOMER_LINK_ID = ? and DEBITCREDIT = 'C'", type,
				routeControlId, customerId);
	}

	/** Whether the customer has payments taken by credit card still waiting (status 1). */
	@Override
	public boolean hasIssuedTransactions(long customerId, String creditCardNumber) throws ServerArchipelException {
		// The count is taken from CREDITCARDTRANSACTION, not ARTRANSACTION, and any count of 1 or
		// more gives true.
		return queryLong("select count(*) from CREDITCARDTRANSACTION where CUSTOMER_ID = ? and STATUS = 1", customerId) > 0;
	}

	/** Creates the transaction with its details. */
	@Override
	public long create(ARTransaction ar) throws ServerArchipelException {
		// Passes true for logUniqueConstrainedException.
		return create(ar, true);
	}

	/** Creates the transaction with its details. */
	@Override
	public long create(ARTransaction ar, boolean logUniqueConstrainedException) throws ServerArchipelException {
		// The base class inserts the transaction row and returns its new ID.
		long id = super.create(ar, logUniqueConstrainedException);
		// Details are written only when the list is non-null and non-empty, so a transaction
		// without details avoids the delete and insert round trips.
		if (ar.getAllARTransactionDetails() != null && !ar.getAllARTransactionDetails().isEmpty()) {
			// The ID must be set before storing the details, because storeDetailsInProcessBCI
			// binds ar.getID() in both its delete and its inserts. Without details the object's ID
			// is not set here, so callers should use the returned value.
			ar.setID(id);
			storeDetailsInProcessBCI(ar);
		}
		// Returns the ID from the base insert whether or not details were written.
		return id;
	}

	/** The transaction's details per business unit and turnover group, replacing those stored. */
	@Override
	public void storeDetailsInProcessBCI(ARTransaction ar) throws ServerArchipelException {
		// Deleting first makes the call a full replacement: calling it twice leaves one set of
		// details, and an empty list clears them all. A null list throws NullPointerException in
		// the loop after the delete has already run.
		execute("delete from ARTRANSACTIONDETAIL where ARTRANSACTION_ID = ?", ar.getID());
		for (ARTransactionDetail d : ar.getAllARTransactionDetails()) {
			// Each detail gets a new ID from SEQ_ARTRANSACTIONDETAIL and the database's current
			// timestamp. A missing business unit or turnover group is stored as NULL, and the user
			// comes from getSysUserID.
			execute("insert into ARTRANSACTIONDETAIL (ARTRANSACTIONDETAIL_ID, ARTRANSACTION_ID, AMOUNT, BUSINESSUNIT_ID, TURNOVERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP)"
					+ " values (SEQ_ARTRANSACTIONDETAIL.nextval, ?, ?, ?, ?, ?, current_timestamp)", ar.getID(), d.getAmount(),
					d.getBusinessUnit() == null ? null : d.getBusinessUnit().getID(), d.getTurnoverGroup() == null ? null : d.getTurnoverGroup().getID(), getSysUserID());
		}
	}

	/** The customer's open payments (credits), oldest first. */
	@Override
	public List<ARTransaction> getOpenPaymentsARTransactionListForCustomerID(long customerId) throws ServerArchipelException {
		// Only credits are returned, sorted by date then ID so they are used oldest first.
		return query(getSelect() + " where ISOPEN_YN = 'Y' and DEBITCREDIT = 'C' and BILLTOCUSTOMER_LINK_ID = ? order by ARTRANSACTIONDATE, ARTRANSACTION_ID", customerId);
	}

	// Not called by this server.

	@Override
	public ArrayList getFromDateDebitARTransactions(long customerId, java.sql.Date fromDate, boolean includeProcessed, boolean includeExported) throws ServerArchipelException {
		// Each override from here through getARTransBillToCustID throws
		// UnsupportedOperationException, an unchecked exception rather than
		// ServerArchipelException, so callers catching only the latter will not handle it.
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getFromDateDebitARTransactions(long customerId, java.sql.Date fromDate, long orderScheduleId, boolean includeProcessed, boolean includeExported) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getFromDateDebitARTransactions(long customerId, java.sql.Date fromDate, long orderScheduleId, boolean includeProcessed, boolean includeExported, boolean forRemittance) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getFromDateCreditARTransactions(long customerId, java.sql.Date fromDate, boolean includeProcessed, boolean includeExported) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getFromDateCreditARTransactions(long customerId, java.sql.Date fromDate, long orderScheduleId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getFromDateCreditARTransactions(long customerId, java.sql.Date fromDate, long orderScheduleId, boolean includeAll) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOpenDebitARTransactions(long customerId, boolean includeAll, boolean validate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOpenDebitARTransactions(long customerId, long amount) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOpenDebitARTransactions(long customerId, long amount, boolean validate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOpenDebitARTransactions(long customerId, long amount, boolean validate, boolean includeAll) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOpenDebitARTransactions(long customerId, long amount, boolean validate, boolean includeAll, boolean forRemittance) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOpenCreditARTransactions(long customerId, boolean includeAll, boolean validate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getDebitsForCredit(long customerId, long creditInvoiceHeaderId, String creditInvoiceNumber, java.sql.Date creditInvoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getDebitsForCredit(long customerId, long creditInvoiceHeaderId, String creditInvoiceNumber, java.sql.Date creditInvoiceDate, long routeId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCreditsForDebit(long debitInvoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCreditsForDebit(long debitInvoiceHeaderId, long cashApplicationID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAppliedDebits(long creditInvoiceHeaderId, long cashApplicationID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllOpenTransactions(long customerId, long deliveryToCustomer, java.sql.Date date, boolean includeCash) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllOpenTransactions(long customerId, java.sql.Date date, boolean includeCash) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllOpenTransactions(long customerId, java.sql.Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllOpenTransactions(long customerId, long deliveryToCustomer, java.sql.Date date, boolean includeCash, boolean forDistplay) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOutstandCashDelayTransactions(long customerId, long invHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void closeTransactions(ArrayList transactionIds, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unapplyPayment(long cashAppId, HashMap parameterMap) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void reversePayment(long cashAppId, long debitARTransactionId, boolean forStatementUnapplication, String paymentType) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void reversePayment(long cashAppId, ARTransaction debitARTrans, java.sql.Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void reversePayment(ARTransaction creditARTrans, ARTransaction debitARTrans, java.sql.Date date, boolean includeTax, String paymentType, boolean forUnapplication) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPaymentReversed(long arTransactionId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getSimpleCollection(SelectionCriteria sc, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getTaxAmount(ARTransaction arTrans) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double processTransaction(ARTransaction arTrans) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetProcessedFlag(ArrayList arTransactionCollection) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetExportedFlagOther(ArrayList arTransactionCollection, int exportType) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetExportedFlagOther(ArrayList arTransactionCollection, int exportType, boolean customerExport) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getSumOfCashDelays(long customerId, long driverId, long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isVATLineFIBU(long acaTrxId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getTaxInfoViaTurnoverGroup(ARTransLedgerAccounts arTransLedgerAccounts) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getTaxInfoLedgerAccount(ARTransLedgerAccounts arTransLedgerAccounts) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getARTransactionsforChildInvoiceOfConsolidatedInvoice(long parentInvHeaderID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllForCreditCardTransaction(long customerID, String reference) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllOpenForInvoiceHeader(long invoiceHeaderID, String reference) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsOpenCreditsDebits(long custID, long routeId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOpenDebitARTransactionsForASCIIReport(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ARTransaction getLastCollectedARTransaction(long customerId) throws ServerArchipelException {
		// The one-argument overload throws, unlike the two-argument one above, so callers must
		// pass processCashDebits.
		throw new UnsupportedOperationException();
	}

	@Override
	public void exportInvoicesToAxapta(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCreditTransactionsForPosImport(Date dateReceived, long customerId, String serialNumber, long adminOrg, long storNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getDebitTransactionsForPosImport(long customerId, long adminOrg, long storNumber, long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Customer updateForTransferBillTo(ArrayList arTransactionsToModify, long newBillTo, ArrayList zeroCustomers) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getARTransactionViaReferenceNumber(long referenceNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsARTransactionsForCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getArTransCollection(SelectionCriteria sc, boolean validate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ARTransaction getInvoiceHeaderFromARTransactionForRemittance(long customerId, int transctionType, long orderScheduleId, boolean processed, int remittancePaymentType) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getPaymentForUnapply(long cashApplicationId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unapplySelectedPayment(long paymentId, long openDebitId, HashMap amounts, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getArTransBuCollection(SelectionCriteria sc, boolean validate, ITableRowHelper rowHelper, boolean forExport) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAmountForOpenDiference(double amount, ArrayList arTransactions) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getARTransSimpleCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsARTransactions(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getARTransactionsForCustomerFinancialDetails(SelectionCriteria selectionCriteria, ITableRowHelper tableRowHelper, boolean selectAllFieldsMode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findPaymentsForStatement(long arTransactionId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsARTransactions(SelectionCriteria selectionCriteria, ARTransaction arTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWriteOffTransaction(long invoiceHeaderId, boolean forCashRemittance) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ARTransaction getMinInfo(long arTransactionId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void checkStatementForApply(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getARTransactionsForOpenChargesInApplyCash(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long verifyIfAnyOtherTransactionExist(long customerId, java.sql.Date billingDate, long toCustomerId, long arTransactionId, long invoiceHeaderId, String reference1, String reference2) throws ServerArchipelException {
		// This seven-argument overload throws; only the four-argument
		// verifyIfAnyOtherTransactionExist runs a query.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setLockAndGetUpdateInfo(boolean lock) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getRevenueInvoices(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRemitBatchForARTrans(long arTransactionId, long remitBatchId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getTaxInfo(long invoiceHeaderId, long deliveryToCustomerId, boolean processCash) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getARTransactionForComboBox(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getDriverForInvoiceHeaderRoute(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getDriverForRoute(long customerId, java.sql.Date billingDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ARAgingControlDTO getAgingAmountsForAUS(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAfterDeleteCashApplication(ARTransaction originalTransactionForProcess, CashApplication processedCashApp) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAfterStoreCashApplication(ARTransaction originalTransactionForProcess, CashApplication originalCashApp, CashApplication processedCashApp) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ARTransaction getArTransactionForCreditCardPortal(long customerId, long invoiceHeaderId, java.sql.Date date, String reference1, long billToCustomerId, String reference2, boolean forDistplay) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getARTransBillToCustID(long arTransactionId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/** The customer's open transactions (as bill-to customer), oldest first. */
	@Override
	public List<ARTransaction> getAllArTransactionForCustomerForRa(long customerId) throws ServerArchipelException {
		// Debits and credits are both returned, unlike
		// getOpenPaymentsARTransactionListForCustomerID, which returns credits only.
		return query(getSelect() + " where ISOPEN_YN = 'Y' and BILLTOCUSTOMER_LINK_ID = ? order by ARTRANSACTIONDATE, ARTRANSACTION_ID", customerId);
	}

	@Override
	public List<OpenInvoiceDTO> getOpenedInvoices(List<Long> customerIds, double totalSumForInvoice) throws ServerArchipelException {
		// This and the remaining overrides below throw UnsupportedOperationException, like the
		// block above.
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateARTransactionTotalAmount(long arTransID, double amount) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getOpenCreditAmount(long customer) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getDiscountAmount(List<Long> arTransId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ARTransaction> getOpenCreditARTransactionList(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getDiscountAmountART(long arTransId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateARTransactionTotalAmountForInvoiceHeader(long customerId, double amount) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasCustomerOpenPayments(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
