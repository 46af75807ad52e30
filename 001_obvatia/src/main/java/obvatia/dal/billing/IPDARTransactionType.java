/*
 * Declares ARTransactionType lookups on top of the generic IPersistenceDelegate operations: by
 * debit/credit code and type number, by usage, and for write-off.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransactionType;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for the ARTransactionType records.
 */
public interface IPDARTransactionType extends IPersistenceDelegate<ARTransactionType> {

	void initialize();

	int getDefaultTypeNumber() throws ServerArchipelException;

	/**
	 * This three-argument overload returns ARTransactionType, while the two-argument form returns
	 * PersistentObject, which callers must cast.
	 */
	ARTransactionType getARTransactionType(String debitCredit, int typeNumber, String predefined) throws ServerArchipelException;

	/**
	 * This usage overload takes a debitCredit string and an ID to exclude; the other takes a
	 * boolean credit flag.
	 */
	ARTransactionType getARTransactionTypeForUsage(int usage, String debitCredit, long excludingArTransactionTypeId) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so the element type is left to the caller.
	 */
	ArrayList getARTransactionTypesForWriteOff(boolean credit) throws ServerArchipelException;

	ARTransactionType getARTransactionTypeForUsage(int usage, boolean credit) throws ServerArchipelException;

	long getARTransactionTypeID(String debitCredit, int typeNumber) throws ServerArchipelException;

	PersistentObject getARTransactionType(String debitCredit, int typeNumber) throws ServerArchipelException;
}
