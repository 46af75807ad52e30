package obvatia.bl.billing;

/**
 * ProcessCreditCardTransactionsFactory
 */
public class ProcessCreditCardTransactionsFactory {
	private CreditCardTransaction processCreditCardTransaction;

	public CreditCardTransaction getProcessCreditCardTransaction() {
		return processCreditCardTransaction;
	}

	public void setProcessCreditCardTransaction(CreditCardTransaction processCreditCardTransaction) {
		this.processCreditCardTransaction = processCreditCardTransaction;
	}
}
