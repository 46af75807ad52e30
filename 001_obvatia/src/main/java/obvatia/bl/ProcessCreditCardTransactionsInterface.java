/*
 * Declares the credit card operations an implementation carries out: cancelling, refunding,
 * resending a remit batch, settling, resetting a password and testing credentials. Every method
 * declares ServerArchipelException, so callers must handle it.
 */
package obvatia.bl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.billing.RemitBatch;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * The credit card operations every payment gateway's processing offers.
 */
public interface ProcessCreditCardTransactionsInterface {

	/**
	 * Takes the parent CreditCardTransaction and an ARTransactionType; action is a bare int whose
	 * values implementations define.
	 */
	void cancelTransaction(CallbackObject pl, CreditCardTransaction parentCreditCardTrans, ARTransactionType arTransType,
			String remarkText, int action, boolean cancelStatement, long buID) throws ServerArchipelException;

	/**
	 * Transactions arrive as Long values and refunds as ARTransaction objects, both typed as
	 * ArrayList rather than List.
	 */
	void refundTransactions(CallbackObject pl, ArrayList<Long> transactions, long buID, ArrayList<ARTransaction> refundARTrans,
			boolean fullRefund, double refundAmount, String remark, PlantProcess pp, String dialogCode) throws ServerArchipelException;

	/**
	 * Takes the same Long values, plant process and dialog code as refundTransactions, plus the
	 * RemitBatch to resend.
	 */
	void resendBatch(CallbackObject pl, ArrayList<Long> transactions, long buID, RemitBatch remitBatch, PlantProcess pp,
			String dialogCode) throws ServerArchipelException;

	/**
	 * Takes the transactions grouped per RemitBatch, each key a batch and its value that batch's
	 * Long values; implementations define the int result.
	 */
	int settleTransactions(CallbackObject pl, HashMap<RemitBatch, List<Long>> cctsPerRB, long buID, PlantProcess pp,
			ScheduledProcessLogFile logProcessing) throws ServerArchipelException;

	<T extends PersistentObject> void resetPassword(T creditcardResObj) throws ServerArchipelException;

	<T extends PersistentObject> String testCredentials(T creditCardDto) throws ServerArchipelException;
}
