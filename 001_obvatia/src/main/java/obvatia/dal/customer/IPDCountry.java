/*
 * Extends the country persistence delegate with country lookups by customer, by customer business
 * unit or by stockroom, the currency id of a country, and three forms of the taxable country
 * lookup.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Country;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the country objects.
 */
public interface IPDCountry extends IPersistenceDelegate<Country> {

	Country getCountryForCustomerBU(long customerID) throws ServerArchipelException;

	Country getCountryForStockroom(long stockroomID) throws ServerArchipelException;

	Country getCountryOfCustomer(long customerID) throws ServerArchipelException;

	long getCurrencyIdForCountry(long countryID) throws ServerArchipelException;

	/**
	 * The three overloads are told apart by argument count: no argument, a country id, or a
	 * country id plus a flag for loading the currency.
	 */
	Country getTaxableCountry() throws ServerArchipelException;

	Country getTaxableCountry(long countryID) throws ServerArchipelException;

	Country getTaxableCountry(long countryIDFromSession, boolean loadCurrency) throws ServerArchipelException;
}
