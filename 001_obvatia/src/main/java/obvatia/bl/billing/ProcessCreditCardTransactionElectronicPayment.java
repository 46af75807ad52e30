package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Common base of the electronic payment gateways: keeps the progress listener and the log of the
 * current run, and posts an accepted payment (remit batch, AR payment, cash application).
 */
public abstract class ProcessCreditCardTransactionElectronicPayment extends ProcessCreditCardTransactionCommon {

	/** The amounts of a payment: what is charged now and the total owed. */
	public enum Amount {
		CHARGE, TOTAL
	}

	protected ProxyCallbackProgressListener proxyPL;
	protected ScheduledProcessLogFile logProcessing;

	/** The shared log and lookup helpers of the credit-card processes. */
	protected ProcessCreditCardTransactionCommon getCommon() {
		// Returns this instance; the shared log and lookup helpers live in the base class.
		return this;
	}

	public void loadInfoCreditCardTransaction(CreditCardTransaction cct) throws ServerArchipelException {
		loadInfoCreditCardTransaction(cct.getBusinessUnit(), cct);
	}

	/** One log line per charged transaction: customer, invoice and amount charged. */
	public String createLineInLogFile(Customer cust, CreditCardTransaction cct, double amount) {
		// Columns are fixed width (12, 30, 20 and 10). %s does not cut longer values, so they push
		// the later columns right. A transaction without an invoice prints a blank invoice number.
		return String.format("%-12s %-30s %-20s %10s", cust.getNumber(), cust.getName(),
				cct.getInvoiceHeader() != null ? String.valueOf(cct.getInvoiceHeader().getInvoiceNumber()) : "",
				getFormat().format(amount));
	}

	/** Writes the totals of a settlement run to the log. */
	protected void addBatchInfoToLog(int total, int authorized) {
		// A blank line separates the totals from the transaction lines. Rejected is derived: 10
		// total and 7 authorized print Rejected 3.
		addToLog(logProcessing, proxyPL, "", 1);
		addToLog(logProcessing, proxyPL, res.getString("Total") + SPACE + total + SPACE
				+ res.getString("Authorized") + SPACE + authorized + SPACE
				+ res.getString("Rejected") + SPACE + (total - authorized), 1);
	}

	/**
	 * Books an accepted payment: adds it to the open remit batch, creates the AR payment and
	 * applies it to the invoice of the transaction.
	 */
	protected void processPaymentAfterSettle(RemitBatch remitBatch, CreditCardTransaction cct, PaymentProcessingDTO paymentDTO)
			throws ServerArchipelException {
		// The order matters. The batch must have its ID before the AR payment refers to it. The AR
		// payment must exist before the card transaction links to it and applyPayment reads it
		// back from the object.
		loadRemitBatch(remitBatch, cct.getBusinessUnit(), paymentDTO.getAmount(), paymentDTO.getRemitBatchPaymentType());
		ARTransaction arTransaction = createARTransaction(cct.getCustomer(), remitBatch, cct.getBusinessUnit(), paymentDTO);
		cct.setArtransaction(arTransaction);
		// Writes the link to the card transaction's row; the line above sets it only on the
		// object.
		pdCreditCardTransaction.updateColumn("CREDITCARDTRANSACTION", "ARTRANSACTION_ID", cct.getID(), arTransaction.getID());
		applyPayment(cct, paymentDTO.getCashApplicationOrigin());
	}

	/**
	 * Fills the given batch with today's open batch of the business unit and payment type (a new
	 * one when none is open) and adds the amount to its total.
	 */
	protected void loadRemitBatch(RemitBatch remitBatch, BusinessUnit bu, double amount, int paymentType) throws ServerArchipelException {
		// Today is taken from the server clock.
		Date today = new Date(System.currentTimeMillis());
		// A null result means no open batch exists. The new batch's fields are copied into the
		// caller's object so that the caller holds the batch actually used.
		if (pdRemitBatch.loadOpenRemitBatchForBUDateAndPaymentType(remitBatch, bu.getID(), today, paymentType) == null) {
			RemitBatch created = pdRemitBatch.findRemitBatchOrCreateNewOne(-1, bu);
			created.setPaymentType(paymentType);
			pdRemitBatch.store(created);
			remitBatch.setID(created.getID());
			remitBatch.setBatchNumber(created.getBatchNumber());
			remitBatch.setBatchDate(created.getBatchDate());
			remitBatch.setBusinessUnit(created.getBusinessUnit());
			remitBatch.setStatus(created.getStatus());
			remitBatch.setPaymentType(paymentType);
		}
		// The total is raised both in the database and on the object, keeping the two equal.
		pdRemitBatch.increaseRBTotalAmount(remitBatch.getID(), amount);
		remitBatch.setTotalAmount(remitBatch.getTotalAmount() + amount);
	}

	/** Creates the credit AR transaction (the payment) for the customer in the remit batch. */
	protected ARTransaction createARTransaction(Customer customer, RemitBatch remitBatch, BusinessUnit bu, PaymentProcessingDTO paymentDTO)
			throws ServerArchipelException {
		ARTransaction ar = new ARTransaction();
		ar.setBusinessUnit(bu);
		CustomerLink link = new CustomerLink(customer.getID());
		ar.setBillToCustomerLinK(link);
		ar.setDelToCustomerLink(link);
		// "C" books the payment as a credit. Bill-to and deliver-to both point at the paying
		// customer.
		ar.setDebitCredit("C");
		ar.setArtransactionDate(new Date(System.currentTimeMillis()));
		ar.setARTransactionType(new ARTransactionType(pdARTransactionType.getARTransactionTypeID("C", paymentDTO.getArTransactionPaymentType())));
		ar.setAmount(paymentDTO.getAmount());
		ar.setPaymenttype(paymentDTO.getArTransactionPaymentType());
		ar.setRemitBatch(remitBatch);
		ar.setRemitIdentification(paymentDTO.getRemitIdentification());
		ar.setRemark(paymentDTO.getPaymentReference());
		ar.setOrigin(paymentDTO.getArTransactionOrigin());
		ar.setCurrency(customer.getCurrency());
		ar.setIsOpen_YN(true);
		ar.setID(pdARTransaction.create(ar));
		return ar;
	}

	/** Applies the transaction's payment to the open debit of its invoice. */
	protected void applyPayment(CreditCardTransaction cct, byte cashApplicationOrigin) throws ServerArchipelException {
		// Nothing is applied when there is no invoice, or when its debit is not found (ID 0 or
		// less); the payment then stays unapplied.
		if (cct.getInvoiceHeader() == null) {
			return;
		}
		long debitID = pdARTransaction.getARTransactionIDByInvoiceHeaderId(cct.getInvoiceHeader().getID());
		if (debitID <= 0) {
			return;
		}
		ARTransaction debit = pdARTransaction.getARTransactionByID(debitID);
		// Uses the card amount, falling back to the AR payment's amount when the card amount is 0
		// or less.
		double charged = cct.getAmount() > 0 ? cct.getAmount() : cct.getArtransaction().getAmount();
		CashApplication ca = new CashApplication();
		ca.setCreditARTransaction(cct.getArtransaction());
		ca.setDebitARTransaction(debit);
		ca.setApplyDate(new Date(System.currentTimeMillis()));
		ca.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
		// Without a session the apply user is 0.
		ca.setApplySystemUserID(session != null ? session.getSysUserProfile().getID() : 0);
		// Capped at what is still open on the debit: 100 charged against a debit of 80 with 30
		// applied gives 50.
		ca.setAmount(Math.min(charged, debit.getAmount() - debit.getAppliedAmount()));
		// -1 means no unapply user.
		ca.setUnapplySystemUserID(-1L);
		ca.setUnapplied_YN(false);
		ca.setOrigin(cashApplicationOrigin);
		ca.setID(pdCashApplication.create(ca));
		// Both the debit and the payment are updated with the same cash application.
		pdARTransaction.updateAfterCreateCashApplication(debit, ca);
		pdARTransaction.updateAfterCreateCashApplication(cct.getArtransaction(), ca);
	}

	/** Settles the open card transactions of the plant process's plant through the gateway. */
	public abstract void processCreditCardTransactions(PlantProcess plantprocess) throws ServerArchipelException;
}
