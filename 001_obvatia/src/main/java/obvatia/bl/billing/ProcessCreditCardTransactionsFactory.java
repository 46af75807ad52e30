package obvatia.bl.billing;

import obvatia.bl.Main;

/**
 * Gives the electronic payment gateway that settles the scheduled card transactions.
 */
public final class ProcessCreditCardTransactionsFactory {

	/**
	 * Never instantiated; only the static method is used.
	 */
	private ProcessCreditCardTransactionsFactory() {
	}

	/** A new instance (prototype bean) of the gateway process; FreedomPay is the electronic gateway in use. */
	public static ProcessCreditCardTransactionElectronicPayment getProcessCreditCardTransaction() {
		// The caller receives the base type, so the gateway can be swapped here alone.
		return Main.getBean(ProcessCreditCardTransactionFreedomPay.class);
	}
}
