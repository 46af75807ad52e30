package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.CustomerLink;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.exceptions.ServerArchipelException;

/**
 * Payments collected on the route that are booked from the AR shadow of the invoice (the amount
 * the driver collected), and payments entered on the device as "apply payment" route transactions.
 */
@Service
@Scope("prototype")
public class ProcessPaymentTransForArTransShadow extends GenericService {

	private IPDARTransaction pdARTransaction;
	private IPDCashApplication pdCashApplication;
	private IPDRouteTransaction pdRouteTransaction;

	/**
	 * Books the amount collected for the invoice as a payment of the bill-to customer and applies
	 * it to the invoice's debit. Nothing is booked when nothing was collected.
	 */
	public void createPaymentTransForArTransShadow(boolean hasBlueMartiniModule, long arTransIDForInvoiceD1, CustomerLink billToCustomer,
			CustomerLink delToCustomer, ARTransactionType arType, long arTypeC5ID, RouteControl routeControl, ARTransactionShadow arTransShadow,
			InvoiceHeader invoice) throws ServerArchipelException {
		// Only exactly 0 is skipped; a negative collected amount is booked as a payment too.
		double collected = invoice.getCashCollected();
		if (collected == 0) {
			return;
		}
		// The payment takes the type given by arTypeC5ID.
		ARTransaction payment = newPayment(billToCustomer, delToCustomer, new ARTransactionType(arTypeC5ID), routeControl, collected);
		payment.setInvoiceHeader(invoice);
		payment.setInvoiceNumber(invoice.getInvoiceNumber());
		payment.setCurrency(invoice.getCurrency());
		payment.setBusinessUnit(invoice.getInvoiceBusinessUnit());
		payment.setID(pdARTransaction.create(payment));
		// Applied only when the invoice's debit ID is known (above 0); otherwise the payment stays
		// open and unapplied.
		if (arTransIDForInvoiceD1 > 0) {
			apply(payment, pdARTransaction.getARTransactionByID(arTransIDForInvoiceD1));
		}
	}

	/**
	 * Books an "apply payment" route transaction: the amount (first decimal value) paid by the
	 * transaction's customer is applied to the debit of the transaction's invoice.
	 * @return {@link RouteOrderTransactionProcessing#PROCESS_OK} or the error text
	 */
	public String processApplyPaymentTrans(RouteTransaction routeTransaction) {
		try {
			// The first decimal value is the amount, the first number value the AR type ID, and
			// the first string value the remit identification.
			double amount = routeTransaction.getDoubleValue1();
			// A zero or negative amount is refused, and the route transaction stays unprocessed.
			if (amount <= 0) {
				return "No amount to apply";
			}
			ARTransaction payment = newPayment(routeTransaction.getCustomerLink(), routeTransaction.getCustomerLink(),
					new ARTransactionType(routeTransaction.getNumberValue1()), routeTransaction.getRouteControl(), amount);
			payment.setRemitIdentification(routeTransaction.getStringValue1());
			if (routeTransaction.getInvoiceHeader() != null) {
				payment.setInvoiceHeader(routeTransaction.getInvoiceHeader());
				payment.setInvoiceNumber(routeTransaction.getInvoiceHeader().getInvoiceNumber());
			}
			payment.setID(pdARTransaction.create(payment));
			if (routeTransaction.getInvoiceHeader() != null) {
				long debitID = pdARTransaction.getARTransactionIDByInvoiceHeaderId(routeTransaction.getInvoiceHeader().getID());
				if (debitID > 0) {
					apply(payment, pdARTransaction.getARTransactionByID(debitID));
				}
			}
			// Marked processed only after the payment and its application are stored. A failure
			// before this point returns its message and leaves the transaction unprocessed.
			pdRouteTransaction.updateRouteTransactionStatusAsProcessed(routeTransaction.getID());
			return RouteOrderTransactionProcessing.PROCESS_OK;
		} catch (ServerArchipelException e) {
			// Errors are returned as text instead of thrown; only ServerArchipelException is
			// caught.
			return e.getMessage();
		}
	}

	/**
	 * Common fields of route payments: credit, dated today, payment type 1, origin 3, open.
	 * Without a route control no route is set.
	 */
	private ARTransaction newPayment(CustomerLink billTo, CustomerLink delTo, ARTransactionType type, RouteControl routeControl, double amount) {
		ARTransaction payment = new ARTransaction();
		payment.setBillToCustomerLinK(billTo);
		payment.setDelToCustomerLink(delTo);
		payment.setARTransactionType(type);
		payment.setDebitCredit("C");
		payment.setArtransactionDate(new Date(System.currentTimeMillis()));
		payment.setAmount(amount);
		payment.setPaymenttype(1);
		payment.setOrigin(3);
		payment.setIsOpen_YN(true);
		if (routeControl != null) {
			payment.setRoute(routeControl.getRoute());
		}
		return payment;
	}

	private void apply(ARTransaction payment, ARTransaction debit) throws ServerArchipelException {
		// A missing debit leaves the payment unapplied.
		if (debit == null) {
			return;
		}
		CashApplication ca = new CashApplication();
		ca.setCreditARTransaction(payment);
		ca.setDebitARTransaction(debit);
		ca.setApplyDate(new Date(System.currentTimeMillis()));
		ca.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
		ca.setApplySystemUserID(getSession() != null ? getSession().getSysUserProfile().getID() : 0);
		// Capped at the debit's open rest: a payment of 50 against a debit of 120 with 100 applied
		// gives 20.
		ca.setAmount(Math.min(payment.getAmount(), debit.getAmount() - debit.getAppliedAmount()));
		ca.setUnapplySystemUserID(-1L);
		ca.setUnapplied_YN(false);
		ca.setOrigin((byte) 3);
		ca.setID(pdCashApplication.create(ca));
		// Both sides are updated with the same cash application.
		pdARTransaction.updateAfterCreateCashApplication(debit, ca);
		pdARTransaction.updateAfterCreateCashApplication(payment, ca);
	}
}
