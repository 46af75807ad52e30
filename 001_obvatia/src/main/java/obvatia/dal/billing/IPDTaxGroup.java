/*
 * Extends the generic TaxGroup delegate with tax group lookups. These cover all countries, one
 * country, a code within a country, a states record and invoice line type, a per-country HashMap
 * keyed by invoice line subtype, and related groups by type and parent (per country, or per
 * customer with tax type and end date), plus the auto-replacement invoice line type.
 * getTurnoverForTax alone declares no checked exception and works on a tax list the caller
 * supplies.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import java.util.List;
import obvatia.bl.billing.TaxGroup;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the TaxGroup records.
 */
public interface IPDTaxGroup extends IPersistenceDelegate<TaxGroup> {

	public List<TaxGroup> loadTaxGroupsForAllCountries() throws ServerArchipelException;

	public TaxGroup getTaxGroupForCode(String code, long countryID) throws ServerArchipelException;

	public List<TaxGroup> loadTaxGroupsForCountry(long countryID) throws ServerArchipelException;

	public TurnoverGroup getTurnoverForTax(List<TaxGroup> taxes, String taxCode, boolean credit);

	public TaxGroup getRelatedTaxGroupForAutoReplacementInvoiceLineType(long customerID, long productID, long countryID, long invoiceLineTypeID) throws ServerArchipelException;

	public java.util.ArrayList<TaxGroup> loadStatesTaxGroups(long statesID, long invoiceLineTypeID) throws ServerArchipelException;

	public java.util.HashMap<String, TaxGroup> getTaxGroupPerInvoiceLineSubType(long countryID) throws ServerArchipelException;

	public TaxGroup getRelatedTaxGroup(int type, long parentID, long countryID) throws ServerArchipelException;

	public TaxGroup getRelatedTaxGroupPerCustomer(int type, long parentID, long customerID, int taxType, java.util.Date endDate) throws ServerArchipelException;
}
