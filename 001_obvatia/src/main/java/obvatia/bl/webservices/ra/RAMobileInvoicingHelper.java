package obvatia.bl.webservices.ra;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.dto.ra.TransactionDTO;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Records built while applying Route Assistant payments to open invoices: the settle transaction
 * a payment belongs to, the credit AR transaction of the cash collected and its cash application.
 */
public final class RAMobileInvoicingHelper {

	/** Type of the settle transaction of an invoice on the device. */
	public static final int SETTLE_TRANSACTION_TYPE = 700;

	private RAMobileInvoicingHelper() {
	}

	/**
	 * The settle transaction uploaded for the stop of the payment, preferring the one of the
	 * payment's own invoice; null when there is none.
	 */
	public static TransactionDTO getSettleTransaction(TransactionDTO payment, Map<Long, List<TransactionDTO>> transactionsPerInvoice) {
		if (transactionsPerInvoice == null) {
			return null;
		}
		// The payment's own invoice is searched first. The loop below only searches the other
		// invoices while nothing is found, so the first match in the map's order wins.
		TransactionDTO found = findSettle(transactionsPerInvoice.get(payment.getInvoiceID()), payment);
		for (List<TransactionDTO> transactions : transactionsPerInvoice.values()) {
			if (found == null) {
				found = findSettle(transactions, payment);
			}
		}
		return found;
	}

	private static TransactionDTO findSettle(List<TransactionDTO> transactions, TransactionDTO payment) {
		if (transactions != null) {
			for (TransactionDTO transaction : transactions) {
				// Transactions without a type are skipped. Stops match with Objects.equals, so a
				// payment without a stop ID matches a settle transaction without one.
				if (transaction.getType() != null && transaction.getType() == SETTLE_TRANSACTION_TYPE
						&& Objects.equals(transaction.getStopID(), payment.getStopID())) {
					return transaction;
				}
			}
		}
		return null;
	}

	/**
	 * An open credit AR transaction for the cash collected at the stop (the applied amount when no
	 * cash amount was recorded).
	 */
	public static ARTransaction createCreditARTransactionRecord(RouteTransaction routeTransaction, long customerID, long delToCustomerID,
			ARTransactionType arTransactionType, Currency currency, long systemUserID, Double cashCollected) {
		// Without a recorded cash amount the credit equals the applied amount. Example: cash 50.0
		// and applied 30.0 give a credit of 50.0; no cash and applied 30.0 give 30.0.
		double amount = cashCollected != null ? cashCollected : routeTransaction.getDoubleValue1();
		ARTransaction credit = new ARTransaction();
		credit.setARTransactionType(arTransactionType);
		credit.setDebitCredit("C");
		credit.setPaymenttype(0);
		credit.setAmount(amount);
		credit.setTotalAppliedAmount(0.0);
		// A zero credit is created already closed, so it never appears as an open payment.
		credit.setIsOpen_YN(amount != 0);
		credit.setArtransactionDate(new Date(System.currentTimeMillis()));
		credit.setBillToCustomerLinK(new CustomerLink(customerID));
		credit.setDelToCustomerLink(new CustomerLink(delToCustomerID));
		credit.setCurrency(currency);
		credit.setRemitIdentification("Settlement");
		credit.setRemark("Payment by route");
		credit.setSystemUserID(systemUserID);
		return credit;
	}

	/**
	 * Applies the payment of the route transaction (amount in DoubleValue1) from the credit AR
	 * transaction to the invoice's debit AR transaction (NumberValue1).
	 */
	public static CashApplication createCashApplicationRecord(ARTransaction creditARTransaction, RouteTransaction routeTransaction, long systemUserID) {
		CashApplication application = new CashApplication();
		application.setCreditARTransaction(creditARTransaction);
		// The debit side is referenced by ID only, taken from NumberValue1.
		application.setDebitARTransaction(new ARTransaction(routeTransaction.getNumberValue1()));
		application.setAmount(routeTransaction.getDoubleValue1());
		application.setApplyDate(new Date(System.currentTimeMillis()));
		application.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
		application.setApplySystemUserID(systemUserID);
		application.setUnapplied_YN(false);
		// -1 stands for "no unapply user", matching Unapplied_YN false.
		application.setUnapplySystemUserID(-1);
		application.setOrigin((byte) 2);
		return application;
	}
}
