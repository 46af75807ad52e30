/*
 * Extends the generic InvoiceLineType delegate with subtype, tax type and tax group lookups, plus
 * generic load and replace helpers for related child rows driven by caller-supplied SQL.
 */
package obvatia.dal.billing;

import obvatia.bl.customer.Language;
import java.util.Map;
import obvatia.dal.IPersistenceDelegate;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.billing.TaxGroup;

/**
 * Persistence delegate for the InvoiceLineType records.
 */
public interface IPDInvoiceLineType extends IPersistenceDelegate<InvoiceLineType> {

	public ArrayList<InvoiceLineSubType> getInvoiceLineSubtypePerType(long invoiceLineType) throws ServerArchipelException;

	/**
	 * Returns an int for a line type ID.
	 */
	public int getTaxType(long invoiceLineTypeID) throws ServerArchipelException;

	public void loadInfo(InvoiceLineType invoiceLineType) throws ServerArchipelException;

	public InvoiceLineType getInvoiceLineTypeForType(int type) throws ServerArchipelException;


	public TaxGroup getDefaultMiscTaxGroup(long invoiceLineTypeID) throws ServerArchipelException;

	/**
	 * Takes three int types and a Language and returns subtypes keyed by Integer.
	 */
	public Map<Integer, InvoiceLineSubType> getDescriptionForInvoiceLineSubtypeBasedOnTypes(int type1, int type2, int type3, Language language) throws ServerArchipelException;

	/**
	 * The SQL text and the child class name arrive as strings, and the result is a raw ArrayList.
	 */
	public ArrayList loadRelatedChildren(String sql, long parentID, String childClassName) throws ServerArchipelException;

	/**
	 * Takes separate delete and insert SQL strings, the parent ID and a raw list of children.
	 */
	public void updateRelatedChildren(String deleteSql, String insertSql, long parentID, ArrayList children) throws ServerArchipelException;
}
