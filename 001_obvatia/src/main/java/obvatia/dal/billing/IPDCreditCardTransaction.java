/*
 * Extends the generic CreditCardTransaction delegate with load and lock calls, status updates, a
 * generic single-column update, and plant-scoped queries that return either IDs or grouped
 * FreedomPayCCTransactionsInfo.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.exceptions.ServerArchipelException;
import java.util.List;
import obvatia.ws.freedompay.dto.FreedomPayCCTransactionsInfo;

/**
 * Persistence delegate for the CreditCardTransaction records.
 */
public interface IPDCreditCardTransaction extends IPersistenceDelegate<CreditCardTransaction> {

	public void loadInfo(CreditCardTransaction creditCardTransaction) throws ServerArchipelException;

	/**
	 * The waitOption string travels with the object, and the result is a POUpdateInfo.
	 */
	public POUpdateInfo lockAndGetUpdateInfo(CreditCardTransaction creditCardTransaction, String waitOption) throws ServerArchipelException;

	public void updateCreditCardTransactionWhenSuccess(CreditCardTransaction creditCardTransaction) throws ServerArchipelException;

	public boolean existsCollectionForRemitBatch(long remitBatchID) throws ServerArchipelException;

	/**
	 * Table and column names arrive as plain strings, so the caller supplies the identifiers; both
	 * id and value are long.
	 */
	public void updateColumn(String table, String column, long id, long value) throws ServerArchipelException;

	public void updateCreditCardTransactionStatus(long id, int status) throws ServerArchipelException;

	/**
	 * Takes one transaction ID with three status fields and two messages, plus a list of grouped
	 * transactions.
	 */
	public void updateCreditCardTransactionStatuses(long id, int status, int approvalStatus, String procStatusMessage, String respCodeMessage, List<CreditCardTransaction> grouped) throws ServerArchipelException;

	/**
	 * Both FreedomPay queries take a plant ID: this one returns Long IDs, and the next returns
	 * grouped DTOs.
	 */
	public List<Long> getCollectionForTakeElectronicPaymentFreedomPay(long plantID) throws ServerArchipelException;

	public List<FreedomPayCCTransactionsInfo> getGroupedCollectionForTakeElectronicPaymentFreedomPay(long plantID) throws ServerArchipelException;
}
