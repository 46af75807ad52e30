/*
 * Extends the generic TurnoverGroup delegate with three lookups: a code by int invoice line type,
 * a group by invoice line type and subtype given as longs, and the rent turnover group code of a
 * product.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the TurnoverGroup records.
 */
public interface IPDTurnoverGroup extends IPersistenceDelegate<TurnoverGroup> {

	public String getTurnoverGroupCodeForInvoiceLineType(int invoiceLineType) throws ServerArchipelException;

	public TurnoverGroup getTurnoverGroupForInvoiceLineSubType(long invoiceLineType, long subType) throws ServerArchipelException;

	public String getRentTurnoverGroupCodeForProduct(long productID) throws ServerArchipelException;
}
