package obvatia.dal;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Hands out transactions that live beside the callers' ones, e.g. for the server's database
 * logging, whose rows are committed whatever happens to the work they log.
 */
@Component
public class TransactionHelper {

	private static final Logger log = Logger.getLogger(TransactionHelper.class);

	/** The transaction manager (this helper). */
	public TransactionHelper getTransMgrInstance() {
		return this;
	}

	/** An independent auto-committing transaction for the database logging of the user's class.method. */
	public Transaction getTransactionForDBLogging(long sysUserID, String className, String methodName) {
		// The user and method are only logged; the transaction does not depend on them.
		log.info("Database logging transaction for " + className + "." + methodName + " (user " + sysUserID + ")");
		// This transaction does not join the thread's transaction, so its rows survive a rollback
		// of the work being logged.
		return Transaction.createIndependent(true);
	}

	/** Gives the transaction's connection back. */
	public void releaseTransaction(Transaction transaction) {
		transaction.release();
	}
}
