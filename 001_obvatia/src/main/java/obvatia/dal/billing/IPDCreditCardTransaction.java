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

	public POUpdateInfo lockAndGetUpdateInfo(CreditCardTransaction creditCardTransaction, String text) throws ServerArchipelException;

	public void updateCreditCardTransactionWhenSuccess(CreditCardTransaction creditCardTransaction) throws ServerArchipelException;

	public boolean existsCollectionForRemitBatch(long id) throws ServerArchipelException;

	public void updateColumn(String text, String text1, long id, long id3) throws ServerArchipelException;

	public void updateCreditCardTransactionStatus(long id, int value) throws ServerArchipelException;

	public void updateCreditCardTransactionStatuses(long id, int value, int value2, String text, String text4, List<CreditCardTransaction> list) throws ServerArchipelException;

	public List<Long> getCollectionForTakeElectronicPaymentFreedomPay(long id) throws ServerArchipelException;

	public List<FreedomPayCCTransactionsInfo> getGroupedCollectionForTakeElectronicPaymentFreedomPay(long id) throws ServerArchipelException;
}
